/*
 * Defines the statistics messages the app reports, each a set of public fields filled in its
 * constructor. Every message extends BaseMessage, whose constructor stamps a type string, uptime
 * and wall-clock seconds, device identity, app version and a tenant id read from the middleware
 * user data. Each subclass adds the fields for one kind of event, such as a player error, an
 * unsubscribed-content prompt or a smartrows tile click. The base constructor always reads
 * CoreApplication.instance, so that field must be set before any message is built.
 */
package com.torteria.tvbox.core.stats;

import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.TrailerDataModel;
import com.torteria.tvbox.models.VodItemDataModel;

public class StatsMessages {
    /**
     * Holds the fields common to every message. Subclasses pass their own fixed type string, such
     * as "PLAYER_ERROR" or "HELLO", through the constructor.
     */
    public static abstract class BaseMessage {
        public final int deviceType;
        public final int customerId;
        public final int profileId;
        public final int tenantId;
        public final String type;
        public final long tstamp;
        public final long now;
        public final String deviceId;
        public final String deviceModel;
        public final String deviceSn;
        public final String deviceMac;
        public final String appVersion;

        public BaseMessage(int deviceType, String type, int customerId, int profileId, String appVersion) {
            this.type = type;
            // Both times are in whole seconds, truncated by integer division, so 90500 ms becomes
            // 90. tstamp counts from boot via uptimeMillis, which leaves out deep sleep, while now
            // is wall-clock time.
            this.tstamp = SystemClock.uptimeMillis() / 1000;
            this.now = System.currentTimeMillis() / 1000;
            this.customerId = customerId;
            this.profileId = profileId;
            this.deviceType = deviceType;
            this.deviceModel = Build.PRODUCT;

            // The device id is looked up in order: hardware serial on Android O and later, then
            // ANDROID_ID, then the literal "unknown".
            String id = "";
            if (TextUtils.isEmpty(id) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //first try the hardware serial
                try {
                    // getSerial can throw when the app lacks permission. Catching that leaves id
                    // empty, so the ANDROID_ID fallback below still runs.
                    id = Build.getSerial();
                } catch (Exception err) {
                    //do nothing
                }
            }
            if (TextUtils.isEmpty(id)) {
                //fallback to Settings.Secure.ANDROID_ID
                id = Settings.Secure.getString(CoreApplication.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            // TextUtils.isEmpty also treats null as empty, so a null ANDROID_ID ends as "unknown"
            // too.
            this.deviceId = TextUtils.isEmpty(id) ? "unknown" : id;

            this.deviceSn = "unknown";

            this.deviceMac = "000000000000";

            this.appVersion = appVersion;

            PuzzlewareMW mw = CoreApplication.instance.mwClient;
            // Both the middleware client and its user data are null-checked, so a message can be
            // built before login.
            RemoteAPI.PuzzlewareUserData userData = mw == null ? null : mw.userData;
            // default tenant when no user data is available
            this.tenantId = userData == null ? 121 : userData.tenantId;
        }
    }

    /**
     * Reports a failed LMS call with the HTTP status code it returned.
     */
    public static class LmsFailedMessage extends BaseMessage {
        public final int httpCode;

        public LmsFailedMessage(int deviceType, String appVersion, int customerId, int profileId, int httpCode) {
            super(deviceType, "LMS_FAIL", customerId, profileId, appVersion);
            this.httpCode = httpCode;
        }
    }

    public static class ServerSentEventMessage extends BaseMessage {
        public final String cmd;

        public ServerSentEventMessage(int deviceType, String appVersion, int customerId, int profileId, String cmd) {
            super(deviceType, "SERVER_SENT_EVENT", customerId, profileId, appVersion);
            // A null or empty command is recorded as "unknown".
            this.cmd = TextUtils.isEmpty(cmd) ? "unknown" : cmd;
        }
    }

    public static class UnsubscribedMessage extends BaseMessage {
        public enum Type {
            QR_SHOWN,
            NEEDS_ANOTHER_PROFILE,
            LINK_SHOWN,
            ESHOP_SHOWN,
            NONE
        }

        public final String interactionType;
        public final long id;
        public final long providerId;
        public final String title;
        public final String channelName;
        public final long channelNumber;

        /**
         * item must be non-null because it is read unconditionally. A null type or NONE both give
         * the interaction type "unknown".
         */
        public UnsubscribedMessage(int deviceType, String appVersion, int customerId, int profileId, Type type, PlayableItemDataModel item) {
            super(deviceType, "UNSUBSCRIBED", customerId, profileId, appVersion);

            if (type == Type.QR_SHOWN) {
                this.interactionType = "qr_shown";
            } else if (type == Type.NEEDS_ANOTHER_PROFILE) {
                this.interactionType = "needs_another_profile";
            } else if (type == Type.LINK_SHOWN) {
                this.interactionType = "link_shown";
            } else if (type == Type.ESHOP_SHOWN) {
                this.interactionType = "eshop_shown";
            } else {
                this.interactionType = "unknown";
            }

            // VOD is checked before trailer. Any other item is treated as channel-based, with id
            // and providerId set to -1 and the channel found by its channel id. A channel that
            // cannot be found leaves the name empty and the number -1.
            if (item.isVod()) {
                VodItemDataModel vod = item.vod;

                id = vod.id;
                providerId = vod.providerId;
                title = vod.metadata.getTitle();
                channelName = "";
                channelNumber = -1;
            } else if (item.isTrailer()) {
                TrailerDataModel trailer = item.trailer;
                id = trailer.id;
                providerId = trailer.providerId;
                title = trailer.metadata.getTitle();
                channelName = "";
                channelNumber = -1;
            } else {
                id = -1;
                providerId = -1;
                title = "";
                ChannelDataModel channel = CoreApplication.instance.findChannel(item.getChannelId());
                channelName = channel == null ? "" : channel.name;
                channelNumber = channel == null ? -1 : channel.lcn;
            }
        }
    }

    public static class SmartrowsClickMessage extends BaseMessage {
        public final String tileType;
        public final long id;
        public final String channelName;
        public final long channelNumber;
        public final long epgId;
        public final String epgTitle;
        public final long episodeId;
        public final long providerId;
        public final String groupTitle;
        public final String groupId;
        public final String title;
        public final String pageId;
        public final String rowId;
        public final int rowIndex;
        public final int columnIndex;

        /**
         * item must be non-null, while channel and epg may be null. Only the VOD, group and EPG
         * metadata branches dereference nested objects.
         */
        public SmartrowsClickMessage(int deviceType, String appVersion, int customerId, int profileId, PlayableItemDataModel item, ChannelDataModel channel, EpgDataModel epg, int rowIndex, int columnIndex, String pageId, String rowId) {
            super(deviceType, "SMARTROWS_CLICKED", customerId, profileId, appVersion);
            this.rowIndex = rowIndex;
            this.columnIndex = columnIndex;
            this.pageId = pageId;
            this.rowId = rowId;

            boolean isGroup = item.isGroup();

            VodItemDataModel vod = item.vod;
            GroupDataModel group = item.group;

            // The first matching kind wins, in order: group, live, timeshift, npvr, EPG as
            // "Catchup", then VOD. An item matching none leaves tileType null.
            tileType = isGroup ? "Group" : item.isLive() ? "Live" : item.isTimeshift() ? "Timeshift" : item.isNpvr() ? "Npvr" : item.isEpg() ? "Catchup" : item.isVod() ? "Vod" : null;
            // Only VOD tiles get a title here. Group titles go to groupTitle instead.
            title = item.isVod() ? vod.metadata.getTitle() : null;
            id = item.getId();
            channelName = channel == null ? null : channel.name;
            channelNumber = channel == null ? -1 : channel.lcn;
            // Without an EPG entry the ids become -1 and the title null.
            epgId = epg == null ? -1 : epg.id;
            epgTitle = epg == null ? null : epg.metadata.getTitle();
            episodeId = epg == null ? -1 : epg.metadata.episodeId;
            // Gives the VOD's provider id for VOD items and -1 for everything else.
            providerId = item.isVod() ? (item.isVod() ? vod.providerId : Integer.MAX_VALUE) : -1;
            // Group key and title are filled only for group tiles and are null otherwise.
            groupId = item.isGroup() ? group.key : null;
            groupTitle = item.isGroup() ? group.metadata.getTitle() : null;
        }
    }

    public static class PlayerErrorMessage extends BaseMessage {
        /**
         * fatal, errCode and multicast are not final, so callers can still change them after
         * construction.
         */
        public boolean fatal;
        public int errCode;
        public final String errDesc;
        public boolean multicast = false;
        public final long channelId;
        public final long vodId;
        public final long trailerId;
        public final boolean isLive;

        public PlayerErrorMessage(int deviceType, String appVersion, int customerId, int profileId, boolean fatal, int errCode, String errDesc, boolean multicast, long channelId, long vodId, long trailerId, boolean isLive) {
            super(deviceType, "PLAYER_ERROR", customerId, profileId, appVersion);
            this.fatal = fatal;
            this.errCode = errCode;
            // A null or empty description is stored as an empty string rather than null.
            this.errDesc = TextUtils.isEmpty(errDesc) ? "" : errDesc;
            this.multicast = multicast;
            this.channelId = channelId;
            this.vodId = vodId;
            this.trailerId = trailerId;
            this.isLive = isLive;
        }
    }

    public static class PlayerAnalyticsMessage extends BaseMessage {
        public final long bandwidthEstimate;
        public final int discontinuities;
        public final int loadErrors;

        public final int audioUnderruns;
        public final int videoFramesDropped;
        public final int drmErrors;

        public final long channelId;
        public final long vodId;
        public final long trailerId;
        public final long position;
        public final boolean isLive;

        public final String netType;

        public final boolean multicast;

        public PlayerAnalyticsMessage(int deviceType, String appVersion, int customerId, int profileId, long bandwidthEstimate, int discontinuities, int loadErrors, int audioUnderruns, int videoFramesDropped, int drmErrors, long channelId, long vodId, long trailerId, long position, boolean isLive, NetworkCapabilities networkCapabilities, boolean multicast) {
            super(deviceType, "PLAYER_ANALYTICS", customerId, profileId, appVersion);
            this.bandwidthEstimate = bandwidthEstimate;

            this.discontinuities = discontinuities;
            this.loadErrors = loadErrors;
            this.audioUnderruns = audioUnderruns;
            this.videoFramesDropped = videoFramesDropped;
            this.drmErrors = drmErrors;

            this.channelId = channelId;
            this.vodId = vodId;
            this.trailerId = trailerId;
            this.position = position;
            this.isLive = isLive;
            // The network type is picked in the order cellular, ethernet, then wifi, and the first
            // transport found wins. Missing capabilities, or a connection with none of these three
            // transports, give "unknown".
            this.netType = networkCapabilities == null ? "unknown" : networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? "cellular" : networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ? "ethernet" : networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ? "wifi" : "unknown";

            this.multicast = multicast;
        }
    }

    /**
     * Carries the same fields as VodStatsMessage and differs from it only in the type string
     * "STATE_TRAILER".
     */
    public static class TrailerStatsMessage extends BaseMessage {
        public final long id;
        public final int providerId;
        public final String title;
        public final long duration;
        public final long position;

        public TrailerStatsMessage(int deviceType, String appVersion, int customerId, int profileId, long id, int providerId, String title, long duration, long position) {
            super(deviceType, "STATE_TRAILER", customerId, profileId, appVersion);
            this.id = id;
            this.providerId = providerId;
            this.title = title;
            this.duration = duration;
            this.position = position;
        }
    }

    public static class VodStatsMessage extends BaseMessage {
        public final long id;
        public final int providerId;
        public final String title;
        public final long duration;
        public final long position;

        public VodStatsMessage(int deviceType, String appVersion, int customerId, int profileId, long id, int providerId, String title, long duration, long position) {
            super(deviceType, "STATE_VOD", customerId, profileId, appVersion);
            this.id = id;
            this.providerId = providerId;
            this.title = title;
            this.duration = duration;
            this.position = position;
        }
    }

    public static class TvStatsMessage extends BaseMessage {
        public final long channelId;
        public final String channelName;
        public final int channelNumber;
        public final boolean subscribed;
        public final String epgTitle;
        public final long epgId;
        public final long episodeId;
        public final boolean isLive;
        public final long position;
        public final boolean multicast;

        /**
         * episodeId arrives as an int and is widened to the long field.
         */
        public TvStatsMessage(int deviceType, String appVersion, int customerId, int profileId, long channelId, String channelName, int channelNumber, boolean subscribed, String epgTitle, long epgId, int episodeId, boolean isLive, long position, boolean multicast) {
            super(deviceType, "STATE_TV", customerId, profileId, appVersion);
            this.channelId = channelId;
            this.channelName = channelName;
            this.channelNumber = channelNumber;
            this.subscribed = subscribed;
            this.epgTitle = epgTitle;
            this.epgId = epgId;
            this.episodeId = episodeId;
            this.isLive = isLive;
            this.position = position;

            this.multicast = multicast;
        }
    }

    public static class HelloMessage extends BaseMessage {
        public final String platformName;
        public final String firmwareVersion;

        public HelloMessage(int deviceType, String appVersion, int customerId, int profileId) {
            super(deviceType, "HELLO", customerId, profileId, appVersion);
            this.platformName = Build.PRODUCT;
            // The firmware version joins the platform release string and the incremental build
            // string with a slash.
            this.firmwareVersion = Build.VERSION.RELEASE + "/" + Build.VERSION.INCREMENTAL;
        }
    }


}
