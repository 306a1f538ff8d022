package app.insets;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentViewBehavior;
import androidx.core.view.ViewCompat;

import java.util.WeakHashMap;

/**
 * Content reaches this behavior and is returned untouched, so the view's default handling still
 * processes all of it.
 */
public final class ContentReceiveBehavior implements OnReceiveContentViewBehavior {
    @Override
    public final ContentInfoCompat onReceiveContent(final ContentInfoCompat payload) {
        // reading the field makes sure ViewCompat is initialized; the payload is passed on unchanged
        final WeakHashMap map = ViewCompat.a;
        return payload;
    }
}
