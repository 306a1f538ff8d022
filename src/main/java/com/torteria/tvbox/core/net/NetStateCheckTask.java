/*
 * Checks connectivity for a NetStateMon again and again. Each run cancels the monitor's earlier
 * probe, enqueues an asynchronous OkHttp request to the monitor's probe URL with the monitor's
 * callback, and then reposts the monitor's checkRunnable on the monitor's handler.
 */
package com.torteria.tvbox.core.net;

import android.os.Handler;

import okhttp3.Request;

public final class NetStateCheckTask implements Runnable {

    public final NetStateMon monitor;

    public NetStateCheckTask(NetStateMon monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void run() {
        NetStateMon monitor = this.monitor;
        NetStateCheckTask thisRunnable = monitor.checkRunnable;
        Handler handler = monitor.handler;

        // Run net check
        monitor.cancelProbe();
        Request request = new Request.Builder()
                .url(monitor.probeUrl)
                .build();
        monitor.activeCall = monitor.httpClient.newCall(request);
        monitor.activeCall.enqueue(monitor.new ReqCallback());

        // Adjust interval if necessary
        NetStateMon.State state = monitor.state;
        long interval;
        if (state == NetStateMon.State.CONNECTED || state == NetStateMon.State.CAPTIVE_PORTAL)
            interval = 60000L;
        else
            interval = 5000L;

        handler.postDelayed(thisRunnable, interval);
    }
}
