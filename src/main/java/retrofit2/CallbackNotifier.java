/*
 * Runnable that delivers a call's outcome to a Retrofit callback: kind 0 carries a Response and
 * any other kind a Throwable, and both are reported against the executor call that wraps the
 * delegate.
 */
package retrofit2;

import java.io.IOException;

public final class CallbackNotifier implements Runnable {
    public final DefaultCallAdapterFactory$ExecutorCallbackCall$1 callWrapper;
    public final Callback callback;
    public final int kind;
    public final Object payload;

    public CallbackNotifier(final DefaultCallAdapterFactory$ExecutorCallbackCall$1 callWrapper, final Callback callback, final Object payload, final int kind) {
        this.kind = kind;
        this.callWrapper = callWrapper;
        this.callback = callback;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                final Response response = (Response) payload;
                final DefaultCallAdapterFactory.ExecutorCallbackCall call = callWrapper.this$0;
                // A call cancelled after its response arrived is reported as a failure with
                // IOException "Canceled", and onResponse is not called.
                if (call.delegate.isCanceled()) {
                    callback.onFailure(call, new IOException("Canceled"));
                } else {
                    callback.onResponse(call, response);
                }
                break;
            default:
                final Throwable throwable = (Throwable) payload;
                // The Throwable is passed through unchanged, and the callback receives the
                // wrapping call rather than the delegate.
                callback.onFailure(callWrapper.this$0, throwable);
        }
    }
}
