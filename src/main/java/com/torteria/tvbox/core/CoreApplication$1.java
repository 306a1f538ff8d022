package com.torteria.tvbox.core;

import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;

import com.torteria.tvbox.TVBoxApplication;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.player.TVBoxPlayer;

/**
 * Reacts to network changes. The process is bound to the newly available network, genres are
 * rescheduled right away, and the player is flagged so it resizes against the new connection.
 */
class CoreApplication$1 extends ConnectivityManager.NetworkCallback {
    public final TVBoxApplication application;

    public CoreApplication$1(TVBoxApplication application) {
        this.application = application;
    }

    @Override
    public final void onAvailable(Network network) {
        Log.d("TVBoxCore", "New network: "+(network == null ? "???" : network.toString()));

        if (network == null)
            return;

        // Binding makes the process's sockets use this network.
        application.connectivityManager.bindProcessToNetwork(network);

        PuzzlewareMW mwClient = application.mwClient;
        if (mwClient != null) {
            Log.d("TVBoxCore", "Device network changed, refresh");

            mwClient.scheduleGenres(0, true);
        }

        TVBoxPlayer player = application.player;
        if (player != null) {
            player.networkChanged = true;
            // Resizing to the current view size makes the player re-evaluate its output after the
            // network change.
            if (player.playerView != null)
                player.resize(player.playerView.getWidth(), player.playerView.getHeight());
        }
    }

    @Override
    public final void onLost(Network network) {
        Log.d("TVBoxCore", "Lost network: "+(network == null ? "???" : network.toString()));
    }
}
