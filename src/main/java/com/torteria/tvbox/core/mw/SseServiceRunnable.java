/*
 * Restarts the given SSE service when run, calling stop and then start on whichever thread runs
 * it.
 */
package com.torteria.tvbox.core.mw;

public final class SseServiceRunnable implements Runnable {
    public final PuzzlewareMW.SSEService service;

    public SseServiceRunnable(PuzzlewareMW.SSEService service) {
        this.service = service;
    }


    @Override
    public final void run() {
        this.service.stop();
        this.service.start();
    }
}
