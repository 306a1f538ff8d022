package com.torteria.tvbox.core;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.torteria.tvbox.core.mw.ExternalEventManager;

import java.util.Map;

/**
 * Receives the push messages and hands their data to ExternalEventManager on the main thread,
 * where the events touch the app state and show dialogs.
 */
public class FcmService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        // Read on the service's thread before posting, so the posted task holds only the data map.
        final Map<String, String> data = message.getData();
        // Messages posted to the main looper run in the order they were received.
        new Handler(Looper.getMainLooper()).post(() -> ExternalEventManager.dispatchMessage(data, getApplicationContext()));
    }
}
