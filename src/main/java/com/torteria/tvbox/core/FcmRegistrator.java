/*
 * Background work that registers the token from its input data with the middleware once the
 * middleware connection is active. It polls the application's middleware client for an active
 * state, then calls registerEquipment with the token, the platform code and the device name. On a
 * success code it stores the token, the customer id and a registered flag in the app settings.
 * Missing input, no connection or an interrupt ends the work as failed, while a failed or throwing
 * registration call asks WorkManager to retry.
 */
package com.torteria.tvbox.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.torteria.tvbox.core.helper.PCSettings;
import com.torteria.tvbox.core.helper.PCSettingsStorage;
import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;

public class FcmRegistrator extends Worker {
    public FcmRegistrator(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final Result doWork() {
        CoreApplication application = CoreApplication.instance;

        PuzzlewareMW mwClient;
        boolean connected = false;
        int n = 0;

        // Wait for the middleware connection, polling every 500 ms
        do {
            mwClient = application.mwClient;
            if (mwClient != null && MwUtils.isActiveState(mwClient.state)) {
                connected = true;
                break;
            }
            ++n;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return Result.failure();
            }
        } while (n <= 60 && !isStopped());

        if (!connected) {
            Log.d("TVBoxCore", "No MW connected...");
            return Result.failure();
        }

        final Data parameters = getInputData();
        String token = parameters.getString("token");
        // A missing customerId reads as -1, so the check below fails the work without a retry, as
        // an empty or absent token does.
        long customerId = parameters.getLong("customerId", -1L);
        if (TextUtils.isEmpty(token) || customerId < 0)
            return Result.failure();

        // May be null when the device has no device_name global setting. It is passed on as is.
        final String equipmentName = Settings.Global.getString(application.appContext.getContentResolver(), "device_name");
        final PuzzlewareMW registrationClient = application.mwClient;

        final int platforms = BaseAppConfig.getPlatformCode();

        final RemoteAPI.PuzzlewareService service = registrationClient.puzzlewareService;
        boolean registered = false;
        if (service != null) {
            try {
                // Only the HTTP status code is checked. The response body is ignored.
                registered = MwUtils.isSuccessCode(service.registerEquipment(token, platforms, equipmentName).execute().raw().code());
            } catch (Exception e) {
                registered = false;
                Log.w("TVBoxCore", "No equipment! (" + e.toString() + ")");
            }
        }

        if (registered) {
            final PCSettings settings = application.settings;
            final PCSettingsStorage storage = settings.storage;
            // The values are written after every successful registration, so a new token
            // replaces the one stored for the same customer.
            if (customerId >= 0) {
                storage.putValue(Boolean.TRUE, "fcmTokenRegistered");
                storage.putValue(customerId, "fcmTokenUserId");
                storage.putValue(token, "fcmToken");
            }
        }

        // A null service, a non-success code and an exception all return retry, so WorkManager
        // runs the work again later.
        return registered ? Result.success() : Result.retry();
    }
}
