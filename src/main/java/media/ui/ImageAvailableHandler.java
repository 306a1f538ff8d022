/*
 * Proxy invocation handler that acts only on onImageAvailable calls, passing the Bitmap to the
 * player view through a posted TaskRunnable; every call returns null.
 */
package media.ui;

import android.graphics.Bitmap;

import androidx.media3.ui.PlayerView;

import app.dispatch.TaskRunnable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class ImageAvailableHandler implements InvocationHandler {
    public final PlayerView playerView;

    public ImageAvailableHandler(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        int i = PlayerView.a0;
        if (method.getName().equals("onImageAvailable")) {
            // Assumes the callback's second parameter is the Bitmap. Every other method, including
            // Object methods, falls through and returns null.
            final Bitmap bitmap = (Bitmap) args[1];
            final PlayerView playerView = this.playerView;
            playerView.F.post(new TaskRunnable(14, playerView, bitmap));
        }
        return null;
    }
}
