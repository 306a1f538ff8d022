/*
 * Decides whether a playable item may be shown by combining three sources. Parental age ratings
 * come from the active profile. A temporary PIN unlock is kept in LiveData and ended by a delayed
 * task on the main thread. Subscription state comes from channel or VOD flags, which entries in
 * overrides can replace. computeLockStatus is the central path: it resolves the channel and EPG or
 * the item metadata, derives a parental status and maps it through the PIN state. Only when
 * refreshAccessTime is set does it also check subscription, with a 30 second grace period measured
 * from lastAccessTime.
 */
package com.torteria.tvbox.core.cac;

import app.dispatch.DelayedActionTask;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.profiles.ProfileManager;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.ItemMetadataData;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.VodItemDataModel;

import java.util.LinkedHashMap;

import mv.medianet.app.androidtv.R;

public class ContentAccessControl
{
    /**
     * isLocked treats only BLOCKED, NEEDS_PIN and NEEDS_CONFIRMATION as locked; NEEDS_PURCHASE,
     * UNLOCKED and UNKNOWN are not.
     */
    public enum LockStatus
    {
        BLOCKED,
        NEEDS_PIN,
        NEEDS_CONFIRMATION,
        NEEDS_PURCHASE,
        UNLOCKED,
        UNKNOWN
    }

    /**
     * Declaration order matters because getMaxParentalStatus compares ordinals, so later constants
     * count as stricter.
     */
    public enum ParentalControlStatus
    {
        NOT_BLOCKED,
        OVER_AGE_LIMIT,
        SENSITIVE
    }

    public enum SubscriptionControlStatus
    {
        NOT_BLOCKED,
        PREVIEW_ONLY,
        NOT_PURCHASED
    }

    public enum PinLockStatus
    {
        NEEDS_PIN,
        NEEDS_CONFIRMATION,
        UNLOCKED
    }

    public final Handler handler = new Handler(Looper.getMainLooper());

    // Whether the parental PIN is temporarily unlocked
    public final MutableLiveData<Boolean> pinUnlocked = new MutableLiveData<>(false);
    public final DelayedActionTask relockTask = new DelayedActionTask(this, 26);

    public final ProfileManager profileManager;

    /**
     * Zero means no access time is recorded; while it stays zero, the subscription grace check
     * never blocks.
     */
    public long lastAccessTime = 0L;
    public long pinUnlockTime = 0L;
    // Key of the item whose playback was last checked; set by CoreApplication.setPlayable.
    public long currentItemKey = 0L;

    /**
     * Keyed by SubscriptionOverride.computeKey, which ignores the subscribed flag, so a lookup
     * probe built with false finds an entry of either value.
     */
    public final LinkedHashMap<Integer, SubscriptionOverride> overrides = new LinkedHashMap<>();

    public ContentAccessControl(ProfileManager profileManager)
    {
        this.profileManager = profileManager;
    }

    /**
     * A null message stays null and an unlocked status returns the message unchanged. Otherwise
     * the message is replaced by the locked mask for PIN or confirmation states, or by the blocked
     * mask for BLOCKED.
     */
    public static String getLockMessage(String message, LockStatus status, Context context)
    {
        if(message == null) return null;
        if(!isLocked(status)) return message;

        if(status == LockStatus.NEEDS_PIN || status == LockStatus.NEEDS_CONFIRMATION)
            return context.getString(R.string.parental_locked_string_mask);
        else
            return context.getString(R.string.parental_blocked_string_mask);
    }

    public static boolean isLocked(LockStatus status)
    {
        return (status != LockStatus.NEEDS_PURCHASE) && (status != LockStatus.UNLOCKED) && (status != LockStatus.UNKNOWN);
    }

    public final LockStatus getLockStatus(PlayableItemDataModel playable)
    {
        // Because refreshAccessTime is false, the result is never NEEDS_PURCHASE and the relock
        // timer is never restarted; only the parental and PIN checks decide.
        return computeLockStatus(playable, Long.MAX_VALUE, false);
    }

    public final LockStatus computeLockStatus(PlayableItemDataModel playable, long time, boolean refreshAccessTime)
    {
        if(playable == null) return LockStatus.UNKNOWN;

        CoreApplication application = CoreApplication.instance;

        ParentalControlStatus parentalStatus;
        SubscriptionControlStatus subscriptionStatus;
        ChannelDataModel channel = null;
        // Timeshiftable items are judged by channel plus EPG. A live item uses the programme at
        // the given time, while other items use their own EPG entry.
        if(playable.isTimeshiftable())
        {
            channel = application.getChannelOrDefault(playable);

            EpgDataModel epg;
            if(playable.isLive())
                epg = application.getEpgOfChannel(channel, time);
            else
                epg = application.getEpgFor(playable);

            parentalStatus = getMaxParentalStatus(channel, epg);

            // While the PIN is unlocked, touching restricted content restarts the three-minute
            // relock timer.
            if(refreshAccessTime && parentalStatus != ParentalControlStatus.NOT_BLOCKED && pinUnlocked.getValue())
                unlockTemporarily();

            // Over-limit content returns before the PIN state is consulted, so no PIN can open it.
            if(parentalStatus == ParentalControlStatus.OVER_AGE_LIMIT)
                return LockStatus.BLOCKED;

            PinLockStatus pinStatus = getPinLockStatus();
            if(parentalStatus == ParentalControlStatus.SENSITIVE)
            {
                if(pinStatus == PinLockStatus.NEEDS_PIN) return LockStatus.NEEDS_PIN;
                if(pinStatus == PinLockStatus.NEEDS_CONFIRMATION) return LockStatus.NEEDS_CONFIRMATION;
            }

            if(!refreshAccessTime)
                return LockStatus.UNLOCKED;

            // A subscribed channel or a true override passes. Otherwise, with lastAccessTime at
            // 10000, the item stays NOT_BLOCKED up to 40000 and becomes NOT_PURCHASED after that.
            if(isChannelAccessible(channel))
                subscriptionStatus = SubscriptionControlStatus.NOT_BLOCKED;
            else
            {
                // Unsubscribed content may be watched for 30 seconds
                if(lastAccessTime == 0L) subscriptionStatus = SubscriptionControlStatus.NOT_BLOCKED;
                else if(System.currentTimeMillis() > lastAccessTime + 30000L)
                    subscriptionStatus = SubscriptionControlStatus.NOT_PURCHASED;
                else subscriptionStatus = SubscriptionControlStatus.NOT_BLOCKED;
            }
        }
        else if (playable.isVod() || playable.isNpvr() || playable.isTrailer())
        {
            // VOD, NPVR and trailer items are rated by their own metadata age rating only.
            ItemMetadataData metadata = application.getMetadata(playable);
            parentalStatus = getParentalStatusForAge(metadata.ageRating);

            if(refreshAccessTime && parentalStatus != ParentalControlStatus.NOT_BLOCKED && pinUnlocked.getValue())
                unlockTemporarily();

            if(parentalStatus == ParentalControlStatus.OVER_AGE_LIMIT) return LockStatus.BLOCKED;

            PinLockStatus pinStatus = getPinLockStatus();
            if(parentalStatus == ParentalControlStatus.SENSITIVE)
            {
                if(pinStatus == PinLockStatus.NEEDS_PIN) return LockStatus.NEEDS_PIN;
                if(pinStatus == PinLockStatus.NEEDS_CONFIRMATION) return LockStatus.NEEDS_CONFIRMATION;
            }

            // Only VOD items get a subscription check; NPVR and trailers are UNLOCKED once the
            // parental checks pass.
            if(!refreshAccessTime || !playable.isVod())
                return LockStatus.UNLOCKED;

            VodItemDataModel itemData = playable.vod;
            // Same 30 second grace rule as for channels: a zero lastAccessTime never leads to
            // NEEDS_PURCHASE.
            if(!isVodAccessible(itemData) && lastAccessTime != 0L &&
                    (System.currentTimeMillis() > (lastAccessTime + 30000L)))
                subscriptionStatus = SubscriptionControlStatus.NOT_PURCHASED;
            else subscriptionStatus = SubscriptionControlStatus.NOT_BLOCKED;
        }
        else
            return LockStatus.UNKNOWN;

        if(subscriptionStatus == SubscriptionControlStatus.NOT_PURCHASED)
            return LockStatus.NEEDS_PURCHASE;

        return LockStatus.UNLOCKED;
    }

    /**
     * Returns the stricter of the channel and programme ratings, and a null EPG counts as
     * NOT_BLOCKED. For example, a SENSITIVE channel showing an OVER_AGE_LIMIT programme gives
     * OVER_AGE_LIMIT. The channel is dereferenced, so it must not be null.
     */
    public final ParentalControlStatus getMaxParentalStatus(ChannelDataModel channel, EpgDataModel epg)
    {
        final ParentalControlStatus channelStatus = getParentalStatusForAge(channel.ageRating);
        final ParentalControlStatus epgStatus;
        if(epg != null) epgStatus = getParentalStatusForAge(epg.metadata.ageRating);
        else epgStatus = ParentalControlStatus.NOT_BLOCKED;
        return (epgStatus.ordinal() > channelStatus.ordinal()) ? epgStatus : channelStatus;
    }

    /**
     * An active unlock wins. Otherwise a profile with a non-empty PIN asks for the PIN, and a
     * profile without one asks only for confirmation.
     */
    public final PinLockStatus getPinLockStatus()
    {
        final long now = System.currentTimeMillis();

        String parentalPin = profileManager.getActiveProfile().pin;
        boolean noNewPinDefined;
        if(TextUtils.isEmpty(profileManager.getActiveProfile().pin))
        {
            noNewPinDefined = true;
        }
        else
        {
            noNewPinDefined = false;
        }

        if(pinUnlocked.getValue())
        {
            return PinLockStatus.UNLOCKED;
        }

        if(!noNewPinDefined) return PinLockStatus.NEEDS_PIN;
        else return PinLockStatus.NEEDS_CONFIRMATION;
    }

    /**
     * A stored override replaces channel.subscribed, and a null channel gives false.
     */
    public final Boolean isChannelAccessible(ChannelDataModel channel)
    {
        if(channel == null) return false;

        final long channelId = channel.id;
        // The probe's subscribed value is irrelevant, since computeKey ignores it.
        final int overrideKey = new SubscriptionOverride(SubscriptionOverride.ContentType.CHANNEL, channelId, false).computeKey();
        final SubscriptionOverride channelOverride = overrides.get(overrideKey);

        Boolean override = null;
        if(channelOverride != null) override = channelOverride.subscribed;

        return(override != null ? override : channel.subscribed);
    }

    public final boolean isVodAccessible(VodItemDataModel itemData)
    {
        if(itemData == null) return false;

        SubscriptionOverride.ContentType contentType;
        long contentId = Long.MIN_VALUE;

        // S_VOD overrides are keyed by provider id, T_VOD by item id; other types use a null type
        // with Long.MIN_VALUE.
        if(itemData.type == VodItemDataModel.Type.S_VOD)
        {
            contentId = itemData.providerId;
            contentType = SubscriptionOverride.ContentType.S_VOD;
        }
        else if(itemData.type == VodItemDataModel.Type.T_VOD)
        {
            contentId = itemData.id;
            contentType = SubscriptionOverride.ContentType.T_VOD;
        }
        else contentType = null;

        // Items of other types all share the one key built from a null type and Long.MIN_VALUE.
        // Without an override, purchasable is returned as the answer.
        int overrideKey = new SubscriptionOverride(contentType, contentId, false).computeKey();
        SubscriptionOverride subOverride = overrides.get(overrideKey);

        Boolean override = null;
        if(subOverride != null) override = subOverride.subscribed;

        return (override != null) ? override : itemData.purchasable;
    }

    /**
     * TV items are judged by their channel and VOD items by the VOD rules; any other kind counts
     * as accessible.
     */
    public final boolean isItemAccessible(PlayableItemDataModel playable)
    {
        if(playable.isTv())
        {
            final CoreApplication application = CoreApplication.instance;

            final ChannelDataModel channel = application.getChannelOrDefault(playable);

            return isChannelAccessible(channel);
        }
        else if(playable.isVod())
        {
            return isVodAccessible(playable.vod);
        }
        else return true;
    }

    /**
     * Requires a known, accessible channel with the archive flag set. For a programme that has
     * already started, the channel's timeshift window applies only when the user data has
     * archivesFlag; otherwise the window is 0 and every started programme is refused. For example,
     * with a window of 7200000, a start 3600000 ago passes and a start 7200000 ago fails. Last of
     * all, the programme must not be over the age limit.
     */
    public final boolean isEpgArchiveAvailable(EpgDataModel epg)
    {
        if(epg != null)
        {
            ChannelDataModel channel = CoreApplication.instance.findChannel(epg.channelId);

            if (channel != null && epg.archiveAvailable && isChannelAccessible(channel))
            {
                final long now = System.currentTimeMillis();
                final long start = epg.startTime;
                // Past programmes are only available within the channel's archive window
                if (start < now)
                {
                    final long archiveDuration = channel.timeshiftWindow;
                    final PuzzlewareMW mwClient = CoreApplication.instance.mwClient;
                    final RemoteAPI.PuzzlewareUserData userData = (mwClient != null) ? mwClient.userData : null;
                    long timeshift = 0L;
                    if (userData != null && userData.archivesFlag)
                        timeshift = archiveDuration;
                    if (now - start >= timeshift)
                        return false;
                }
                if (getMaxParentalStatus(channel, epg) != ParentalControlStatus.OVER_AGE_LIMIT)
                    return true;
            }
        }
        return false;
    }

    /**
     * A rating of 0 or below is never blocked, and a profile limit of 0 or below counts as 18. A
     * rating above the limit becomes OVER_AGE_LIMIT for limits 1 to 17, and SENSITIVE otherwise.
     * For example, limit 12 with rating 16 gives OVER_AGE_LIMIT, no limit with rating 21 gives
     * SENSITIVE, and rating 18 with limit 18 gives NOT_BLOCKED.
     */
    public final ParentalControlStatus getParentalStatusForAge(int age)
    {
        ParentalControlStatus result = ParentalControlStatus.NOT_BLOCKED;

        if(age > 0)
        {
            final int parentalAgeLimit = profileManager.getActiveProfile().age;
            final int effectiveAgeLimit = (parentalAgeLimit > 0) ? parentalAgeLimit : 18;

            if(age > effectiveAgeLimit)
            {
                if(effectiveAgeLimit < 18 && effectiveAgeLimit > 0)
                    result = ParentalControlStatus.OVER_AGE_LIMIT;
                else
                    result = ParentalControlStatus.SENSITIVE;
            }
        }

        return result;
    }

    public final void unlockTemporarily()
    {
        // Cancelling first makes each call restart the timer instead of stacking several posts.
        handler.removeCallbacks(relockTask);

        // Lock again after three minutes
        handler.postDelayed(relockTask, 180000L);
        setPinUnlocked(true);
    }

    public final void setPinUnlocked(boolean unlocked)
    {
        // Sets the value only on a change, so observers are not notified twice for the same state.
        // LiveData.setValue must run on the main thread.
        if(unlocked != (boolean)pinUnlocked.getValue())
            pinUnlocked.setValue(unlocked);
    }
}
