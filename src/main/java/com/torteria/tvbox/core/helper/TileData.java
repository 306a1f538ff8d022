package com.torteria.tvbox.core.helper;

import android.content.Context;
import android.text.TextUtils;

import com.torteria.tvbox.common.LangUtils;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.cac.ContentAccessControl;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.ItemMetadataData;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.VodItemDataModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mv.medianet.app.androidtv.R;

/**
 * Texts and image URLs of a tile, worked out once from a playable item. A channel item shows its
 * current programme, falling back to the channel itself. A null item gives an empty tile (empty is
 * true, texts null). Times are formatted as clock texts; progress values are percentages.
 */
public class TileData {
    public final boolean empty;

    public String title = null;
    public String subtitle = null;
    public String description = null;
    public String genre = null;
    public String year = null;
    public String duration = null;

    public String imageUrl = null;
    public String posterUrl = null;
    public String screenshotUrl = null;
    public String logoUrl = null;

    public String startTime = null;
    public String endTime = null;
    public String timeText = null;
    public String dateText = null;
    public String badgeText = null;

    /**
     * Integer.MAX_VALUE marks a missing season or episode number.
     */
    public int season = Integer.MAX_VALUE;
    public int episode = Integer.MAX_VALUE;
    /**
     * IMDb rating, 0 when there is none.
     */
    public float rating = 0f;

    /**
     * Share of the programme watched (bookmark) or, while it runs without a bookmark, elapsed;
     * secondaryProgress is always the elapsed share.
     */
    public int progress = 0;
    public int secondaryProgress = 0;
    public int progressColor = 0;

    public boolean parentalLocked = false;
    /**
     * True for a locked tile, which shows a placeholder image instead of its artwork.
     */
    public boolean placeholder = false;
    public int placeholderId = 0;
    /**
     * True when the item can be played right now.
     */
    public boolean playable = false;

    private int ageRating = 0;
    private String seasonEpisodeText = null;
    private String languages = null;
    private String subtitles = null;

    /**
     * Uses the landscape image by default.
     */
    public TileData(PlayableItemDataModel item, Context context) {
        this(item, true, context);
    }

    /**
     * A null programme gives an empty tile.
     */
    public TileData(EpgDataModel epg, Context context) {
        this(epg != null ? new PlayableItemDataModel(epg) : null, true, context);
    }

    /**
     * A null VOD item gives an empty tile.
     */
    public TileData(VodItemDataModel vod, Context context) {
        this(vod != null ? new PlayableItemDataModel(vod) : null, true, context);
    }

    /**
     * Two-by-three templates take the poster as the tile image, all others the screenshot.
     */
    public TileData(PlayableItemDataModel item, GroupDataModel.TemplateType templateType, Context context) {
        this(item, templateType != GroupDataModel.TemplateType.MEDIUM_2_3 && templateType != GroupDataModel.TemplateType.BIG_2_3, context);
    }

    /**
     * landscape picks the screenshot as imageUrl, otherwise the poster; each falls back to the
     * other kind.
     */
    public TileData(PlayableItemDataModel item, boolean landscape, Context context) {
        // Set before anything else, so an empty tile keeps every default value.
        empty = item == null;
        if(empty)
            return;

        final CoreApplication application = CoreApplication.instance;
        // Falls back to the application's context, which is still enough to resolve strings.
        if(context == null)
            context = application.appContext;

        // metadata is used without a null check, so getMetadata must return it for every item.
        final ItemMetadataData metadata = application.getMetadata(item);
        final EpgDataModel epg = application.getEpgFor(item);
        final ChannelDataModel channel = application.getChannelOfItem(item);
        final long now = System.currentTimeMillis();

        title = metadata.title;
        // Without a title of its own, the item takes the channel name.
        if(TextUtils.isEmpty(title) && channel != null)
            title = channel.name;
        // The original title is shown only when it differs from the title.
        if(!TextUtils.isEmpty(metadata.originalTitle) && !metadata.originalTitle.equals(title))
            subtitle = metadata.originalTitle;
        description = !TextUtils.isEmpty(metadata.description) ? metadata.description : metadata.originalDescription;
        genre = metadata.genres.isEmpty() ? null : TextUtils.join(", ", metadata.genres);

        // released is a year; larger values are taken as epoch seconds.
        if(metadata.released > 9999)
            year = DateUtils.formatYear(new Date(metadata.released * 1000L));
        else if(metadata.released > 0)
            year = String.valueOf(metadata.released);

        // A value of 0 or less keeps the MAX_VALUE marker.
        if(metadata.seasonNo > 0)
            season = metadata.seasonNo;
        if(metadata.episodeNo > 0)
            episode = metadata.episodeNo;
        if(metadata.imdb != null && metadata.imdb.rating > 0f)
            rating = metadata.imdb.rating;

        ageRating = metadata.ageRating;
        // Only a channel with no current programme takes the channel's age rating.
        if(channel != null && epg == null)
            ageRating = channel.ageRating;

        screenshotUrl = metadata.getImageUrl(true);
        posterUrl = metadata.getImageUrl(false);
        // Channel artwork only fills what the metadata left empty, taking the first screenshot and
        // the first poster.
        if(channel != null) {
            if(TextUtils.isEmpty(screenshotUrl) && !channel.screenshots.isEmpty())
                screenshotUrl = channel.screenshots.get(0);
            if(TextUtils.isEmpty(posterUrl) && !channel.posters.isEmpty())
                posterUrl = channel.posters.get(0);
            logoUrl = channel.logoUrl;
        } else if(item.isVod())
            logoUrl = item.vod.logoUrl;
        // For example, a landscape tile with no screenshot uses the poster. When both are empty,
        // imageUrl stays empty and the missing-logo placeholder is used.
        imageUrl = landscape ? (!TextUtils.isEmpty(screenshotUrl) ? screenshotUrl : posterUrl) : (!TextUtils.isEmpty(posterUrl) ? posterUrl : screenshotUrl);

        if(item.isVod())
            duration = DateUtils.formatMinutes(item.vod.duration);

        // Long.MIN_VALUE marks an unknown time, and both times must be known. The duration worked
        // out here replaces a VOD duration.
        if(epg != null && epg.startTime != Long.MIN_VALUE && epg.endTime != Long.MIN_VALUE) {
            startTime = DateUtils.formatClock(new Date(epg.startTime), false);
            endTime = DateUtils.formatClock(new Date(epg.endTime), false);
            timeText = startTime + " - " + endTime;
            duration = DateUtils.formatMinutes(epg.endTime - epg.startTime);

            // The date is shown only for programmes that do not start today.
            if(!android.text.format.DateUtils.isToday(epg.startTime))
                dateText = DateUtils.formatMonthDay(new Date(epg.startTime));

            final boolean running = DateUtils.isInRange(now, epg.startTime, epg.endTime);
            // For example, a programme from 20:00 to 21:00 gives 25 at 20:15.
            secondaryProgress = DateUtils.getProgressPercent(epg.startTime, epg.endTime, now);
            // While the programme runs, progress is the elapsed share even when a bookmark exists;
            // the bookmark counts only outside the run time.
            if(!running && epg.playPositionMillis != Long.MIN_VALUE)
                progress = DateUtils.getProgressPercent(epg.startTime, epg.endTime, epg.playPositionMillis);
            else if(running)
                progress = secondaryProgress;
        }

        final ContentAccessControl access = application.contentAccessControl;
        // Without content access control, nothing is locked.
        parentalLocked = access != null && ContentAccessControl.isLocked(access.getLockStatus(item));
        placeholder = parentalLocked;
        // The lock icon takes precedence over the missing-image icon.
        if(parentalLocked)
            placeholderId = R.drawable.ic_parental_lock;
        else if(TextUtils.isEmpty(imageUrl))
            placeholderId = R.drawable.ic_missing_channel_logo;

        // A programme plays once it has started: live while it runs, from the archive after.
        if(item.isChannel() || item.isTimeshift() || item.isNpvr() || item.isVod() || item.isTrailer())
            playable = true;
        else if(item.isEpg())
            playable = epg.startTime <= now && (now < epg.endTime || epg.archiveAvailable);
        // A locked tile is never playable, whatever its kind.
        playable = playable && !parentalLocked;

        // Values of 0 or less and the MAX_VALUE marker both count as missing.
        final boolean hasSeason = season > 0 && season != Integer.MAX_VALUE;
        final boolean hasEpisode = episode > 0 && episode != Integer.MAX_VALUE;
        if(hasSeason && hasEpisode)
            seasonEpisodeText = context.getString(R.string.item_info_season_and_episode, season, episode);
        else if(hasEpisode)
            seasonEpisodeText = context.getString(R.string.item_info_episode_only, episode);
        else if(hasSeason)
            seasonEpisodeText = context.getString(R.string.item_info_season_only, season);

        languages = joinLanguages(context, metadata.audioTracks);
        subtitles = joinLanguages(context, metadata.subtitles);
    }

    /**
     * Returns names in the order their codes first appear, or null when none of the codes has a
     * name.
     */
    private static String joinLanguages(Context context, List<String> codes) {
        final List<String> names = new ArrayList<>();

        for(String code : codes) {
            final String name = LangUtils.getLanguageDisplayName(context, code);
            // Codes without a display name are dropped, and codes with the same name are listed
            // once.
            if(!TextUtils.isEmpty(name) && !names.contains(name))
                names.add(name);
        }

        return names.isEmpty() ? null : TextUtils.join(", ", names);
    }

    /**
     * Age rating as "12+", null when there is none; channel ratings of 18 and above were stored as
     * 99 and show as "18+".
     */
    public final String getAgeRating() {
        if(ageRating <= 0)
            return null;

        // For example, 12 gives "12+", and 99 gives "18+".
        return Math.min(ageRating, 18) + "+";
    }

    public final String getSeasonEpisodeText() {
        return seasonEpisodeText;
    }

    /**
     * Audio languages by name, comma separated; null when none are known.
     */
    public final String getLanguages() {
        return languages;
    }

    /**
     * Subtitle languages by name, comma separated; null when none are known.
     */
    public final String getSubtitles() {
        return subtitles;
    }

    /**
     * Year, genre, season/episode, and optionally the age rating and duration, joined with " | ";
     * empty parts are left out, and null is returned when nothing is left.
     */
    public final String getInfoLine(boolean withAgeRating, boolean withDuration) {
        final List<String> parts = new ArrayList<>();

        if(!TextUtils.isEmpty(year))
            parts.add(year);
        if(!TextUtils.isEmpty(genre))
            parts.add(genre);
        if(!TextUtils.isEmpty(seasonEpisodeText))
            parts.add(seasonEpisodeText);
        if(withDuration && !TextUtils.isEmpty(duration))
            parts.add(duration);
        // The age rating always comes last, after the duration.
        if(withAgeRating && !TextUtils.isEmpty(getAgeRating()))
            parts.add(getAgeRating());

        // For example, year 2015 and genre Drama give "2015 | Drama".
        return parts.isEmpty() ? null : TextUtils.join(" | ", parts);
    }

    /**
     * The info line of a tile: everything but the age rating.
     */
    public final String getInfo() {
        // Includes the duration but leaves out the age rating.
        return getInfoLine(false, true);
    }
}
