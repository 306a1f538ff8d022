/*
 * Collects the descriptive fields of one item into a mutable holder. Every constructor runs the
 * full constructor, either directly or through this(), so the copy and Parcel constructors start
 * from an empty instance with fresh lists and then overwrite it. getImageUrl picks artwork from
 * the screenshot and poster lists. equals and hashCode cover every field, and the Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them.
 */
package com.torteria.tvbox.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Descriptive data of an EPG event, VOD item or group. Constructors replace null strings with
 * empty strings and null lists with empty lists; cast holds the actors, crew the directors
 * followed by the writers, and genres the TV-Anytime content names.
 */
public class ItemMetadataData implements Parcelable {
    public String title = "";
    public String description = "";
    public String originalTitle = "";
    public String originalDescription = "";
    /**
     * Long.MIN_VALUE marks an unknown release value.
     */
    public long released = Long.MIN_VALUE;
    public int ageRating = 0;
    /**
     * These lists have no initialisers. Every constructor runs the full constructor, which sets
     * each one to the caller's list or a new empty one, so the copy and Parcel constructors can
     * rely on them being non-null.
     */
    public List<String> audioTracks;
    public List<String> subtitles;
    public int episodeNo = 0;
    public int episodeId = 0;
    public int seasonNo = 0;
    public int seasonId = 0;
    public int seriesId = 0;
    public List<String> screenshots;
    public List<String> posters;
    public List<String> coverUrls;
    public List<PersonDataModel> cast;
    public List<PersonDataModel> crew;
    public List<String> genres;
    /**
     * Null means there is no IMDb score; ImdbScoreData has only final fields, so copies share the
     * same instance.
     */
    public ImdbScoreData imdb = null;
    /**
     * Float.MAX_VALUE and Integer.MAX_VALUE mark a missing star rating and metascore.
     */
    public float ratingStar = Float.MAX_VALUE;
    public int metascore = Integer.MAX_VALUE;

    /**
     * IMDb score; a rating of -Float.MAX_VALUE means none was sent.
     */
    public static class ImdbScoreData implements Parcelable {
        public final int votes;
        public final float rating;

        public ImdbScoreData(int votes, float rating) {
            this.votes = votes;
            this.rating = rating;
        }

        @Override
        public final boolean equals(Object o) {
            if(!(o instanceof ImdbScoreData))
                return false;

            ImdbScoreData src = (ImdbScoreData) o;

            // Unlike ==, Float.compare counts two NaN ratings as equal and treats 0.0 and -0.0 as
            // different, which matches how Objects.hash hashes the boxed Float.
            return votes == src.votes && Float.compare(rating, src.rating) == 0;
        }

        @Override
        public final int hashCode() {
            return Objects.hash(votes, rating);
        }

        public static final Creator<ImdbScoreData> CREATOR = new Creator<>() {
            @Override
            public ImdbScoreData createFromParcel(Parcel in) {
                // Java evaluates arguments left to right, so votes is read before rating, the same
                // order writeToParcel uses.
                return new ImdbScoreData(in.readInt(), in.readFloat());
            }

            @Override
            public ImdbScoreData[] newArray(int size) {
                return new ImdbScoreData[size];
            }
        };

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(votes);
            dest.writeFloat(rating);
        }
    }

    public ItemMetadataData() {
        // Passes the sentinel values for released, ratingStar and metascore and nulls for
        // everything else, which the full constructor turns into empty strings and new empty
        // lists.
        this(null, null, null, null, Long.MIN_VALUE, 0, null, null, 0, 0, 0, 0, 0, null, null, null, null, null, null, null, null, Float.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * The writers are appended to the directors to form the crew.
     */
    public ItemMetadataData(String title, String description, String originalTitle, String originalDescription, long released, int ageRating, List<String> audioTracks, List<String> subtitles, int episodeNo, int episodeId, int seasonNo, int seasonId, int seriesId, List<String> screenshots, List<String> posters, List<String> coverUrls, List<PersonDataModel> actors, List<PersonDataModel> directors, List<PersonDataModel> writers, List<String> genres, ImdbScoreData imdb, float ratingStar, int metascore) {
        this.title = title != null ? title : "";
        this.description = description != null ? description : "";
        this.originalTitle = originalTitle != null ? originalTitle : "";
        this.originalDescription = originalDescription != null ? originalDescription : "";
        this.released = released;
        this.ageRating = ageRating;
        // A non-null list is stored by reference, not copied, so later changes to the caller's
        // list show up here too.
        this.audioTracks = audioTracks != null ? audioTracks : new ArrayList<>();
        this.subtitles = subtitles != null ? subtitles : new ArrayList<>();
        this.episodeNo = episodeNo;
        this.episodeId = episodeId;
        this.seasonNo = seasonNo;
        this.seasonId = seasonId;
        this.seriesId = seriesId;
        this.screenshots = screenshots != null ? screenshots : new ArrayList<>();
        this.posters = posters != null ? posters : new ArrayList<>();
        this.coverUrls = coverUrls != null ? coverUrls : new ArrayList<>();
        this.cast = actors != null ? actors : new ArrayList<>();
        // crew is always a new list, so the directors and writers lists passed in are never
        // altered. Directors [A] and writers [B, C] give [A, B, C], and a person in both lists
        // appears twice.
        this.crew = new ArrayList<>();
        if(directors != null)
            this.crew.addAll(directors);
        if(writers != null)
            this.crew.addAll(writers);
        this.genres = genres != null ? genres : new ArrayList<>();
        this.imdb = imdb;
        this.ratingStar = ratingStar;
        this.metascore = metascore;
    }

    /**
     * Copies the lists, so changing the copy's lists leaves src untouched; a null src gives the
     * empty metadata.
     */
    public ItemMetadataData(ItemMetadataData src) {
        // this() runs first, so a null src still yields the empty metadata with its sentinels and
        // fresh lists.
        this();

        if(src == null)
            return;

        title = src.title;
        description = src.description;
        originalTitle = src.originalTitle;
        originalDescription = src.originalDescription;
        released = src.released;
        ageRating = src.ageRating;
        // new ArrayList throws on a null source, so src's lists must be non-null, as the
        // constructors leave them. The copied lists hold the same element objects as src.
        audioTracks = new ArrayList<>(src.audioTracks);
        subtitles = new ArrayList<>(src.subtitles);
        episodeNo = src.episodeNo;
        episodeId = src.episodeId;
        seasonNo = src.seasonNo;
        seasonId = src.seasonId;
        seriesId = src.seriesId;
        screenshots = new ArrayList<>(src.screenshots);
        posters = new ArrayList<>(src.posters);
        coverUrls = new ArrayList<>(src.coverUrls);
        cast = new ArrayList<>(src.cast);
        crew = new ArrayList<>(src.crew);
        genres = new ArrayList<>(src.genres);
        imdb = src.imdb;
        ratingStar = src.ratingStar;
        metascore = src.metascore;
    }

    public final String getTitle() {
        return title;
    }

    /**
     * The first non-empty URL of the preferred kind, then of the other: screenshots first for
     * landscape, posters first otherwise. Null when there is none.
     */
    public final String getImageUrl(boolean landscape) {
        // Example: landscape with screenshots ["", "s1"] and posters ["p1"] returns "s1". With no
        // non-empty screenshot it falls back to "p1", and with neither it returns null.
        String url = firstUrl(landscape ? screenshots : posters);

        return url != null ? url : firstUrl(landscape ? posters : screenshots);
    }

    private static String firstUrl(List<String> urls) {
        // Covers a public list field that has been set to null; an empty list also ends with null.
        if(urls == null)
            return null;

        for(String url : urls)
            if(!TextUtils.isEmpty(url))
                return url;

        return null;
    }

    @Override
    public final boolean equals(Object o) {
        if(this == o)
            return true;

        if(!(o instanceof ItemMetadataData))
            return false;

        ItemMetadataData src = (ItemMetadataData) o;

        // crew is compared as one combined list, so metadata built with directors [A] and writers
        // [B] equals metadata built with directors [A, B] and no writers.
        return Objects.equals(title, src.title) &&
                Objects.equals(description, src.description) &&
                Objects.equals(originalTitle, src.originalTitle) &&
                Objects.equals(originalDescription, src.originalDescription) &&
                released == src.released &&
                ageRating == src.ageRating &&
                Objects.equals(audioTracks, src.audioTracks) &&
                Objects.equals(subtitles, src.subtitles) &&
                episodeNo == src.episodeNo &&
                episodeId == src.episodeId &&
                seasonNo == src.seasonNo &&
                seasonId == src.seasonId &&
                seriesId == src.seriesId &&
                Objects.equals(screenshots, src.screenshots) &&
                Objects.equals(posters, src.posters) &&
                Objects.equals(coverUrls, src.coverUrls) &&
                Objects.equals(cast, src.cast) &&
                Objects.equals(crew, src.crew) &&
                Objects.equals(genres, src.genres) &&
                Objects.equals(imdb, src.imdb) &&
                Float.compare(ratingStar, src.ratingStar) == 0 &&
                metascore == src.metascore;
    }

    @Override
    public final int hashCode() {
        // Hashes exactly the fields that equals compares, so equal instances get equal hashes.
        return Objects.hash(title, description, originalTitle, originalDescription, released, ageRating, audioTracks, subtitles, episodeNo, episodeId, seasonNo, seasonId, seriesId, screenshots, posters, coverUrls, cast, crew, genres, imdb, ratingStar, metascore);
    }

    // region Parcelable
    protected ItemMetadataData(Parcel in) {
        // this() must run first: readStringList and readTypedList fill the list passed in rather
        // than creating one, so the lists have to exist already.
        this();
        title = in.readString();
        description = in.readString();
        originalTitle = in.readString();
        originalDescription = in.readString();
        released = in.readLong();
        ageRating = in.readInt();
        // The read order below mirrors writeToParcel field by field; reading one field out of
        // place shifts every later value.
        in.readStringList(audioTracks);
        in.readStringList(subtitles);
        episodeNo = in.readInt();
        episodeId = in.readInt();
        seasonNo = in.readInt();
        seasonId = in.readInt();
        seriesId = in.readInt();
        in.readStringList(screenshots);
        in.readStringList(posters);
        in.readStringList(coverUrls);
        in.readTypedList(cast, PersonDataModel.CREATOR);
        // The crew comes back as one list, so the split between directors and writers cannot be
        // recovered after a round trip.
        in.readTypedList(crew, PersonDataModel.CREATOR);
        in.readStringList(genres);
        // readTypedObject returns null when writeToParcel wrote a null imdb, so an absent score
        // stays absent.
        imdb = in.readTypedObject(ImdbScoreData.CREATOR);
        ratingStar = in.readFloat();
        metascore = in.readInt();
    }

    public static final Creator<ItemMetadataData> CREATOR = new Creator<>() {
        @Override
        public ItemMetadataData createFromParcel(Parcel in) {
            return new ItemMetadataData(in);
        }

        @Override
        public ItemMetadataData[] newArray(int size) {
            return new ItemMetadataData[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(originalTitle);
        dest.writeString(originalDescription);
        dest.writeLong(released);
        dest.writeInt(ageRating);
        dest.writeStringList(audioTracks);
        dest.writeStringList(subtitles);
        dest.writeInt(episodeNo);
        dest.writeInt(episodeId);
        dest.writeInt(seasonNo);
        dest.writeInt(seasonId);
        dest.writeInt(seriesId);
        dest.writeStringList(screenshots);
        dest.writeStringList(posters);
        dest.writeStringList(coverUrls);
        dest.writeTypedList(cast);
        dest.writeTypedList(crew);
        dest.writeStringList(genres);
        // A null imdb is written as a null marker instead of calling its writeToParcel.
        dest.writeTypedObject(imdb, 0);
        dest.writeFloat(ratingStar);
        dest.writeInt(metascore);
    }
    // endregion
}
