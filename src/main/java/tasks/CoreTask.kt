package tasks

import com.torteria.tvbox.TVBoxApplication

/**
 * The application's posted tasks; kind picks the task. 0 runs the idle check, 1 probes the network
 * again, 2 is the background idle timeout, 3 refreshes the EPG of the playing channel and 4 to 9
 * have the MW client reload what a server event reported as changed.
 */
class CoreTask(@JvmField val app: TVBoxApplication, @JvmField val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                app.checkIdleTimeout()
                return
            }
            1 -> {
                // A new probe now, rather than at the pace set while the network was still up.
                val monitor = app.netMonitor
                // Removing first leaves a single pending probe rather than two.
                monitor.handler.removeCallbacks(monitor.checkRunnable)
                monitor.handler.post(monitor.checkRunnable)
                return
            }
        }

        // Tasks 2 and above need the MW client; until there is one, they do nothing.
        val mw = app.mwClient ?: return

        // Kinds 0 and 1 returned above. Any kind not matched below, including 9 and higher,
        // reloads notifications.
        when (kind) {
            // A minute in the background ends the foreground mode set when the app started.
            2 -> mw.setHyperactive(false)
            3 -> {
                val item = app.currentItem
                // Only a live item has an EPG to refresh. When there is no channel for the item,
                // nothing is loaded.
                if (item != null && item.isLive()) {
                    app.getChannelOrDefault(item)?.let { channel ->
                        mw.queueEpgLoad(channel.id.toLong(), channel.timeshiftWindow)
                    }
                }
            }
            // Subscriptions: the channel list carries the subscription flags.
            4 -> mw.scheduleGenres(0, true)
            5 -> mw.scheduleBookmarks(0)
            6 -> mw.scheduleNpvr(0)
            7 -> mw.scheduleReminders(0)
            8 -> mw.scheduleWishlist(0)
            else -> mw.scheduleNotifications(0)
        }
    }
}
