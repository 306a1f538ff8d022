/*
 * Declares the backend's HTTP endpoints as Retrofit interfaces, plus the Gson-mapped classes their
 * replies parse into. Most reply classes have a toModel method that turns the wire form into the
 * app's own data model. A caller builds a service from an interface, then executes a Call or
 * subscribes to a Single, and finally calls toModel on the parsed body. Most conversions follow
 * shared rules. Times arrive as whole seconds and are multiplied by 1000 into milliseconds. Absent
 * numbers are marked by sentinel defaults such as Integer.MIN_VALUE and carried over as
 * Long.MIN_VALUE. Null nested lists become null or empty results.
 */
package com.torteria.tvbox.core.mw;

import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Size;

import com.google.gson.annotations.SerializedName;
import com.torteria.tvbox.models.AvatarDataModel;
import com.torteria.tvbox.models.BookmarkDataModel;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.DeviceAuthDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.GenreDataModel;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.ItemMetadataData;
import com.torteria.tvbox.models.NotificationItemDataModel;
import com.torteria.tvbox.models.NpvrDataModel;
import com.torteria.tvbox.models.PersonDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.ProductDataModel;
import com.torteria.tvbox.models.ProductGroupDataModel;
import com.torteria.tvbox.models.ProductItemDataModel;
import com.torteria.tvbox.models.ProductPurchaseOption;
import com.torteria.tvbox.models.ProfileDataModel;
import com.torteria.tvbox.models.ReminderDataModel;
import com.torteria.tvbox.models.SpriteDataModel;
import com.torteria.tvbox.models.VodItemDataModel;
import com.torteria.tvbox.models.VodItemPriceDataModel;
import com.torteria.tvbox.models.WebViewDataModel;
import com.torteria.tvbox.models.WishlistItemDataModel;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Abstract and without members of its own, so it only acts as a namespace grouping the endpoint
 * interfaces and the JSON mapping classes below; it cannot be instantiated directly.
 */
@SuppressWarnings("unused")
public abstract class RemoteAPI {
    public interface PuzzlewareService {

        //Channel list
        @GET("channels?filter[subscribed]=0")
        Call<PuzzlewareChannelsResp> channels();

        //Channel archive sprites
        @GET("channels/{chid}/sprites/from/{from}/to/{to}")
        Call<PuzzlewareSpriteListData> channelSprites(@Path("chid") int chID, @Path("from") int from, @Path("to") int to);

        //EPG / catchup
        @GET("epg")
        Call<PuzzlewareEpgResp> epgList(@Query("filter[channel_id]") int chID, @Query("filter[start][gte]") int epgStartSec, @Query("filter[stop][lte]") int epgStopSec, @Query("lang") String lang);

        //Current user's bookmarks
        @GET("bookmarks/profile/{id}?filter[progress]=100")
        Call<PuzzlewareBookmarksResponse> bookmarks(@Path("id") int id);

        //Genre list
        @GET("genres/lang/{lang}")
        Call<PuzzlewareGenresResp> genres(@Path("lang") String lang);

        /**
         * Form-encoded POST storing a playback position; bookmarkSec is in whole seconds, the same
         * unit the bookmark reply class reads back. type is sent as given, and the reply's toModel
         * treats "vod" specially and anything else as TV or radio.
         */
        @FormUrlEncoded
        @POST("bookmarks")
        Call<PuzzlewareBookmarkData> setBookmark(@Field("profile_id") int profileID, @Field("id") long itemID, @Field("type") String type, @Field("bookmark") int bookmarkSec);

        /**
         * Paged search: page[mode]=next_offset is fixed in the path, and the reply's nextOffset is
         * the value to pass as offset for the following page. tstamp_token is sent as a plain
         * query value, so a different value per request gives each call a distinct URL.
         */
        @GET("search-v2?page[mode]=next_offset")
        Single<PuzzlewareSearchResp> search(@Query("filter[query]") String query, @Query("filter[profile_id]") int profileID, @Query("lang") String lang, @Query("page[offset]") int offset, @Query("page[limit]") int limit, @Query("filter[suggestions]") int filterSuggestions, @Query("tstamp_token") long tstamp);

        /**
         * Same paging scheme as search, for a named row group; group is substituted into the path,
         * so Retrofit encodes it as a path segment. addEllipsis is sent as the text true or false.
         */
        @GET("smartrows/{group}?page[mode]=next_offset")
        Single<PuzzlewareSmartrowsResp> smartrows(@Path("group") String group, @Query("filter[profile_id]") int profileID, @Query("page[offset]") int offset, @Query("page[limit]") int limit, @Query("add_ellipsis") boolean addEllipsis, @Query("lang") String lang, @Query("tstamp_token") long tstamp);

        /**
         * The body here is a bare JSON array, so Gson maps it straight into a list with no wrapper
         * class.
         */
        @GET("notifications")
        Call<List<PuzzlewareNotificationItem>> notifications(@Query("filter[profile_id]") int profileID, @Query("lang") String lang);

        /**
         * Fetches the item following vodid in the same shape as other VoD content, so the result
         * converts with the same toModel.
         */
        @GET("vod/{vodid}/next")
        Call<PuzzlewareVodContentData> vodNextItem(@Path("vodid") long vodid, @Query("lang") String lang);

        /**
         * Returns playback addresses only; the reply class has no toModel, so callers read url and
         * drmUrl directly.
         */
        @GET("vod/{vodid}/play")
        Call<PuzzlewareVodPlayData> vodPlayParams(@Path("vodid") long vodid, @Query("lang") String lang);

        /**
         * VoD sprites use a different path prefix from channel sprites but share the reply class,
         * so haveValidData and toModel apply to both.
         */
        @GET("vodcontent/id/{vodid}/sprites")
        Call<PuzzlewareSpriteListData> vodSprites(@Path("vodid") long vodid);

        //Customer profiles
        @GET("customer/profiles")
        Call<PuzzlewareCustomerProfilesResp> getCustomerProfiles();

        /**
         * Lists the avatars a profile can use; an avatar's id is what createCustomerProfile and
         * modCustomerProfile send as avatar_id.
         */
        @GET("customer/avatars")
        Call<PuzzlewareCustomerAvatarsResp> getCustomerAvatars();

        /**
         * Creates a profile from form fields; booleans are sent as the text true or false, and
         * Retrofit leaves the pin field out entirely if pin is null.
         */
        @FormUrlEncoded
        @POST("customer/profile")
        Call<PuzzlewareCustomerProfileData> createCustomerProfile(
                @Field("name") String profileName,
                @Field("avatar_id") int avatarID,
                @Field("age") int age,
                @Field("can_buy") boolean purchaseRight,
                @Field("pin") String pin,
                @Field("needs_pin_to_login") boolean needsPinToLogin
        );

        /**
         * Same fields as createCustomerProfile but sent with PUT to the profile's own path, so
         * every field is passed on each call even when only one changes.
         */
        @FormUrlEncoded
        @PUT("customer/profile/{id}")
        Call<PuzzlewareCustomerProfileData> modCustomerProfile(
                @Path("id") int profileID,
                @Field("name") String profileName,
                @Field("avatar_id") int avatarID,
                @Field("age") int age,
                @Field("can_buy") boolean purchaseRight,
                @Field("pin") String pin,
                @Field("needs_pin_to_login") boolean needsPinToLogin
        );

        /**
         * Deletion is addressed by path only; the reply is parsed as a profile object.
         */
        @DELETE("customer/profile/{id}")
        Call<PuzzlewareCustomerProfileData> delCustomerProfile(
                @Path("id") int profileID
        );

        //NPVR
        @GET("npvr")
        Call<PuzzlewareNpvrResp> npvr(
                @Query("filter[profile_id]") int profileID,
                @Query("lang") String lang
        );

        /**
         * Schedules a recording. epg_id and channel_id go in the form body while the profile
         * filter and language go on the query string. The reply carries the new recording together
         * with updated storage figures.
         */
        @FormUrlEncoded
        @POST("npvr")
        Call<PuzzlewareNpvrPostResp> setNpvr(
                @Field("epg_id") long epgid,
                @Field("channel_id") long channelID,
                @Query("filter[profile_id]") int profileID,
                @Query("lang") String lang
        );

        /**
         * Removes a recording by the EPG id and channel id pair in the path, the same pair setNpvr
         * takes, not by the recording's own id.
         */
        @DELETE("npvr/{id}/channel/{chId}")
        Call<PuzzlewareNpvrDeleteResp> delNpvr (
                @Path("id") long epgid,
                @Path("chId") long chID,
                @Query("filter[profile_id]") int profileID
        );

        //Reminders
        @GET("reminders")
        Call<List<PuzzlewareReminderData>> reminders(
                @Query("filter[profile_id]") int profileID,
                @Query("lang") String lang
        );

        /**
         * Here profile_id travels in the form body rather than on the query string as in setNpvr,
         * while lang stays a query parameter.
         */
        @FormUrlEncoded
        @POST("reminders")
        Call<PuzzlewareReminderData> setReminder(
                @Field("epg_id") long epgid,
                @Field("channel_id") long channelID,
                @Field("profile_id") int profileID,
                @Query("lang") String lang
        );

        /**
         * Reminder ids are strings, taken from the id field of a reminder returned by reminders or
         * setReminder.
         */
        @DELETE("reminders/{id}")
        Call<PuzzlewareRemiderDeleteResp> delReminder (
                @Path("id") String reminderID
        );

        //Wishlist
        @GET("wishlist")
        Call<PuzzlewareWishlistData> wishlist(
                @Query("filter[profile_id]") int profileID
        );

        /**
         * vod_id, provider_id and group_id are nullable because Retrofit leaves out a form field
         * whose value is null. A caller can therefore send either a VoD id and provider pair or a
         * series group id and leave the rest null.
         */
        @FormUrlEncoded
        @POST("wishlist")
        Call<PuzzlewareWishlistItemData> addWishlistItem(
                @Field("vod_id") Integer vodID,
                @Field("provider_id") Integer vodProvID,
                @Field("group_id") String groupID,
                @Field("profile_id") int profileID
        );

        /**
         * itemID is the wishlist entry's own id, not the VoD id; the reply reuses the status-only
         * shape of the recording delete.
         */
        @DELETE("wishlist/{id}")
        Call<PuzzlewareWishlistDeleteResp> delWishlistItem (
                @Path("id") int itemID,
                @Query("filter[profile_id]") int profileID
        );

        //Torteria products...
        @GET("v2/torteria/product_groups")
        Call<List<PuzzlewareProductGroupResp>> getProductGroups(
                @Query("customer_id") long customerID,
                @Query("lang") String lang,
                @Query("filter[chid]") Long chID,
                @Query("filter[vodprovid]") Long vodProvID,
                @Query("filter[tvodid]") Long vodContentID,
                @Query("filter[session]") Integer session
        );

        /**
         * Lists the items inside a product group; the id parameter carries the group id, not a
         * product id.
         */
        @GET("v2/torteria/product_items")
        Call<List<PuzzlewareProductItemResp>> getProductItems(
                @Query("id") long groupID,
                @Query("lang") String lang
        );

        /**
         * POST with all its parameters on the query string and no body; purchase_option is the id
         * of one of the product's purchase options. The reply lists the channel, VoD provider and
         * TVoD ids whose access changed.
         */
        @POST("v2/torteria/subscribe")
        Call<PuzzlewareProductSubscribeResp> subscribeProduct(
                @Query("id") long productID,
                @Query("customer_id") long customerID,
                @Query("purchase_option") long purchaseOptionID,
                @Query("lang") String lang
        );

        /**
         * Buys a single VoD title by its content id without choosing a purchase option.
         */
        @POST("v2/torteria/subscribe_tvod")
        Call<PuzzlewareProductSubscribeResp> subscribeTVoD(
                @Query("id") long vodContentID,
                @Query("customer_id") long customerID,
                @Query("lang") String lang
        );

        /**
         * Reverse of subscribeProduct, using DELETE and the same query parameters minus the
         * purchase option; the reply's unsubscribed field lists what was removed.
         */
        @DELETE("v2/torteria/subscribe")
        Call<PuzzlewareProductSubscribeResp> unsubscribeProduct(
                @Query("id") long productID,
                @Query("customer_id") long customerID,
                @Query("lang") String lang
        );

        //Register details about the resources and equipment we have
        @FormUrlEncoded
        @POST("customer-equipment")
        Call<ResponseBody> registerEquipment(
                @Field("equipment_token") String token,
                @Field("equipment_type") int temp,
                @Field("equipment_name") String name
        );

        /**
         * Updates only the archives flag, with device and session ids on the query string. The
         * reply is the full user record, the same shape getUserInfo returns.
         */
        @FormUrlEncoded
        @POST("userinfo")
        Call<PuzzlewareUserData> setUserInfo(
                @Field("archives_flag") boolean hasNpvr,
                @Query("device_id") String deviceID,
                @Query("session_id") String sessionID
        );

        /**
         * Fetches the user record for the given device and session; fields missing from the reply
         * keep the reply class's field defaults.
         */
        @GET("userinfo")
        Call<PuzzlewareUserData> getUserInfo(
                @Query("device_id") String deviceID,
                @Query("session_id") String sessionID
        );

        //Send stats
        @POST("stats")
        Call<ResponseBody> stats(@Body RequestBody data);

    }

    /**
     * Declares no endpoints, so a service built from it has no methods to call.
     */
    public interface PuzzlewareNoAuthService {

    }

    /**
     * Endpoint interface for the token server. Both login overloads and refreshToken post to the
     * same oauth2/token path and differ only in the form fields sent, so grantType must match the
     * fields given. macLogin posts the same field names to its own path, with the MAC address in
     * the username field. deviceAuth starts the device flow, whose device code is later passed to
     * the login overload taking deviceCode.
     */
    public interface OauthService {

        //Login
        @FormUrlEncoded
        @POST("oauth2/token")
        Call<PuzzlewareTokenResp> login(
                @Field("client_id") String clientID,
                @Field("grant_type") String grantType,
                @Field("username") String username,
                @Field("password") String password,
                @Field("scope") String scope
        );

        //Refresh the tokens
        @FormUrlEncoded
        @POST("oauth2/token")
        Call<PuzzlewareTokenResp> refreshToken(
                @Field("client_id") String clientID,
                @Field("grant_type") String grantType,
                @Field("refresh_token") String refreshToken,
                @Field("scope") String scope
        );

        //Request device auth token
        @FormUrlEncoded
        @POST("oauth2/device_authorize")
        Call<PuzzlewareDeviceAuthResp> deviceAuth(
                @Field("client_id") String clientID,
                @Field("scope") String scope
        );

        //Login using the device auth token
        @FormUrlEncoded
        @POST("oauth2/token")
        Call<PuzzlewareTokenResp> login(
                @Field("client_id") String clientID,
                @Field("grant_type") String grantType,
                @Field("device_code") String deviceCode,
                @Field("scope") String scope
        );

        //Login using the device MAC address
        @FormUrlEncoded
        @POST("box4.0/maclogin")
        Call<PuzzlewareTokenResp> macLogin(
                @Field("client_id") String clientID,
                @Field("grant_type") String grantType,
                @Field("username") String macAddress,
                @Field("password") String devicePassword,
                @Field("scope") String scope
        );

    }

    /**
     * Token reply shared by every login and refresh call; refreshToken is what the next
     * refreshToken request sends.
     */
    public static class PuzzlewareTokenResp {
        @SerializedName("scope") public String scope;
        @SerializedName("expires_in") public int expiresIn;
        @SerializedName("access_token") public String accessToken;
        @SerializedName("token_type") public String tokenType;
        @SerializedName("refresh_token") public String refreshToken;
    }

    /**
     * User record from the userinfo endpoints. The class has an implicit no-argument constructor,
     * so Gson runs the field initializers first, and isDemo and tenantId keep their defaults when
     * the reply leaves them out.
     */
    public static class PuzzlewareUserData {
        @SuppressWarnings("CanBeFinal") @SerializedName("is_demo") public boolean isDemo = false;
        @SuppressWarnings("CanBeFinal") @SerializedName("tenant_id") public int tenantId = 121;
        @SerializedName("firstname") public String firstName;
        @SerializedName("lastname") public String lastName;
        @SerializedName("drm_token") public String drmToken;
        @SerializedName("customer_id") public int customerId;
        @SerializedName("agreement_id") public String agreementId;
        @SerializedName("archives_flag") public boolean archivesFlag;
    }

    /**
     * Error body shape for token requests; it has no toModel, so its fields are read as parsed.
     */
    public static class PuzzlewareTokenErrResp {
        @SerializedName("error_reason") public String errorReason;
        @SerializedName("error_description") public String errorDescription;
        @SerializedName("error") public String error;
    }

    /**
     * Device-authorization reply; interval keeps its default of 5 when the server omits it.
     */
    public static class PuzzlewareDeviceAuthResp {
        @SerializedName("device_code") public String deviceCode;
        @SerializedName("user_code") public String userCode;
        @SerializedName("expires_in") public int expiresIn;
        @SuppressWarnings("CanBeFinal") @SerializedName("interval") public int interval = 5;
        @SerializedName("verification_uri") public String verificationUri;
        @SerializedName("verification_uri_complete") public String verificationUriComplete;

        /**
         * Carries the user code, both verification URIs and the lifetime into the model.
         * deviceCode and interval are not copied, so a caller polling for the token must read them
         * from this object.
         */
        public DeviceAuthDataModel toModel() {
            return new DeviceAuthDataModel(userCode, verificationUri, verificationUriComplete, expiresIn);
        }
    }

    /**
     * Wrapper object whose single list holds the customer's profiles.
     */
    public static class PuzzlewareCustomerProfilesResp {
        @SerializedName("customer_profiles") public List<RemoteAPI.PuzzlewareCustomerProfileData> customerProfiles;
    }

    /**
     * Profile in wire form, convertible in both directions. Sentinel defaults mark absent fields:
     * creationDate uses Integer.MIN_VALUE, and the pins use empty strings, which toModel treats as
     * missing.
     */
    public static class PuzzlewareCustomerProfileData {
        @SuppressWarnings("CanBeFinal") @SerializedName("age") public int age = 0;
        @SuppressWarnings("CanBeFinal") @SerializedName("creation_date") public int creationDate = Integer.MIN_VALUE;
        @SuppressWarnings("CanBeFinal") @SerializedName("pin") public String pin = "";
        @SuppressWarnings("CanBeFinal") @SerializedName("pin_with_default") public String pinWithDefault = "";
        @SuppressWarnings("CanBeFinal") @SerializedName("needs_pin_to_login") public boolean needsPinToLogin = false;
        @SerializedName("id") public int id;
        @SerializedName("name") public String name;
        @SerializedName("avatar") public RemoteAPI.PuzzlewareCustomerAvatarData avatar;
        @SerializedName("customer_id") public int customerId;
        @SerializedName("master_flag") public boolean masterFlag;
        @SerializedName("can_buy") public boolean canBuy;

        /**
         * pinWithDefault wins over pin when non-empty; otherwise pin is used. creationDate is in
         * seconds and becomes milliseconds, e.g. 1000 becomes 1000000, while the Integer.MIN_VALUE
         * sentinel becomes Long.MIN_VALUE. The cast to long before multiplying keeps large second
         * counts from wrapping in int arithmetic. A null avatar yields a null model avatar.
         */
        public ProfileDataModel toModel() {
            return new ProfileDataModel(id, masterFlag, avatar != null ? new AvatarDataModel(avatar.toModel()) : null, age, name, (!TextUtils.isEmpty(pinWithDefault) ? pinWithDefault : pin), canBuy, creationDate != Integer.MIN_VALUE ? ((long)creationDate) * 1000 : Long.MIN_VALUE, customerId, needsPinToLogin);
        }

        /**
         * Builds the wire form from a model, the reverse of toModel.
         */
        public PuzzlewareCustomerProfileData(ProfileDataModel model) {
            id = model.id;
            name = model.profileName;

            // A null avatar stays null, matching what toModel accepts.
            avatar = model.avatar != null ? new RemoteAPI.PuzzlewareCustomerAvatarData(model.avatar) : null;

            age = model.age;
            // customerId is copied back from the model, so toModel followed by this constructor
            // keeps customer_id.
            customerId = model.customerId;
            // Milliseconds back to seconds by integer division, which truncates, e.g. 1500 ms
            // becomes 1; the result is then narrowed to int.
            creationDate = (int)(model.timeStamp / 1000);
            masterFlag = model.master;
            pin = model.pin;
            canBuy = model.canBuy;
            needsPinToLogin = model.pinRequired;

            // Cleared so that a later toModel on this object falls back to pin, which now holds
            // the model's pin.
            pinWithDefault = "";
        }

        /**
         * Gives Gson a no-argument constructor, so the field initializers above run for parsed
         * objects; without it the model constructor would be the only one.
         */
        public PuzzlewareCustomerProfileData() {}
    }

    /**
     * Wrapper for the avatar list returned by getCustomerAvatars.
     */
    public static class PuzzlewareCustomerAvatarsResp {
        @SerializedName("avatars") public List<RemoteAPI.PuzzlewareCustomerAvatarData> avatars;
    }

    /**
     * Avatar as an id plus an image URL.
     */
    public static class PuzzlewareCustomerAvatarData {
        @SerializedName("id") public int id;
        @SerializedName("url") public String url;

        /**
         * Every avatar built from the server gets false as the model's third argument.
         */
        public AvatarDataModel toModel() {
            return new AvatarDataModel(url, id, false);
        }

        /**
         * Copies only id and url; any other state in the model is dropped.
         */
        public PuzzlewareCustomerAvatarData(AvatarDataModel model) {
            this.id = model.id;
            this.url = model.url;
        }

        /**
         * No-argument constructor for Gson, needed because the model constructor above would
         * otherwise be the only one.
         */
        public PuzzlewareCustomerAvatarData() {}
    }

    /**
     * Wrapper for the list returned by genres.
     */
    public static class PuzzlewareGenresResp {
        @SerializedName("genres") public List<PuzzlewareGenreData> genres;
    }

    /**
     * Genre with an optional color string that may arrive with or without a leading '#'.
     */
    public static class PuzzlewareGenreData {
        @SerializedName("id") public int refID;
        @SerializedName("name") public String name;
        @SerializedName("color") public String color;
        @SerializedName("logo") public String logo;

        /**
         * Turns the color text into an ARGB int via Color.parseColor. A value without '#' gets one
         * prefixed, e.g. "FF0000" becomes "#FF0000" and then 0xFFFF0000. An empty, null or
         * unparsable color yields 0. The prefixed text is written back to the field, so a second
         * call does not prefix it again.
         */
        public GenreDataModel toModel() {
            int color = 0;
            if (!TextUtils.isEmpty(this.color))
                try {
                    if (!this.color.startsWith("#"))
                        this.color = "#" + this.color;
                    color = Color.parseColor(this.color);
                } catch (Exception e) {
                    color = 0;
                }
            return new GenreDataModel(refID, name, logo, false, 0, color);
        }

        @Override
        public String toString() {
            // Debug text; a null name prints --UNK-- and a null color prints -.
            return (name != null ? name : "--UNK--") + ", id: " + Integer.toString(refID) + ", color: #" + (color != null ? color.toUpperCase(Locale.ROOT) : "-");
        }
    }

    /**
     * Wrapper for the list returned by channels.
     */
    public static class PuzzlewareChannelsResp {
        @SerializedName("channels") public List<PuzzlewareChannelData> channels;
    }

    /**
     * Channel in wire form with its stream addresses. ageRating, subscribed and subscribable keep
     * their initializer values when the server leaves them out, so such a channel counts as rated
     * 0, subscribed and subscribable.
     */
    public static class PuzzlewareChannelData {
        @SerializedName("id") public int refID;
        @SerializedName("lcn") public int lcn;
        @SerializedName("name") public String name;
        @SerializedName("logo") public String logo;
        @SuppressWarnings("CanBeFinal") @SerializedName("age_rating") public int ageRating = 0;
        @SuppressWarnings("CanBeFinal") @SerializedName("subscribed") public boolean subscribed = true;
        @SuppressWarnings("CanBeFinal") @SerializedName("subscribable") public boolean subscribable = true;
        @SerializedName("channel_type") public String channelType;
        @SerializedName("addr") public String address;
        @SerializedName("timeshift_addr") public String timeshiftAddr;
        @SerializedName("catchup_addr") public String catchupAddr;
        @SerializedName("drm_addr") public String drmAddr;
        @SerializedName("aux_id") public String liveDrmChannelId;
        @SerializedName("live_drm_addr") public String liveDrmAddr;
        @SerializedName("genre_id") public int genreID;
        @SerializedName("genres") public List<Long> genres;
        @SerializedName("archive_lifetime") public int archiveLifetime;
        @SerializedName("screenshots") public List<String> screenshots;
        @SerializedName("posters") public List<String> posters;

        /**
         * Maps the wire channel into a model; fields pass through unchanged except for the rating,
         * archive and type conversions below.
         */
        public ChannelDataModel toModel() {

            // Any rating of 18 or more collapses to 99, e.g. 18 and 21 both become 99 while 16
            // stays 16. Working on a local copy leaves the field itself unchanged.
            int ageRating = this.ageRating;
            if (ageRating >= 18)
                ageRating = 99;

            // archiveLifetime is in hours and becomes milliseconds, e.g. 24 becomes 86400000; the
            // long literals make the product long before it can overflow int. channelType "radio"
            // in any letter case selects a radio channel, and every other value, including null,
            // selects TV.
            return new ChannelDataModel(
                    refID,
                    lcn,
                    name,
                    logo,
                    ageRating,
                    archiveLifetime * 3600L * 1000L,
                    genreID,
                    genres,
                    subscribed,
                    subscribable,
                    "radio".equalsIgnoreCase(channelType) ? ChannelDataModel.ChannelTypes.CHANNEL_RADIO : ChannelDataModel.ChannelTypes.CHANNEL_TV,
                    address,
                    catchupAddr,
                    timeshiftAddr,
                    drmAddr,
                    liveDrmChannelId,
                    liveDrmAddr,
                    screenshots,
                    posters,
                    false
            );
        }

        @Override
        public String toString() {
            // Debug text; archive is printed in its raw hours.
            return (name != null ? name : "--UNK--") + ", ID: " + Integer.toString(refID) + ", archive: " + Integer.toString(archiveLifetime);
        }
    }

    /**
     * Wrapper whose epg key holds the event list.
     */
    public static class PuzzlewareEpgResp {
        @SerializedName("epg") public List<PuzzlewareEpgData> events;
    }

    /**
     * Programme event. start and stop default to Integer.MIN_VALUE so an event missing either time
     * can be told apart from one at time zero.
     */
    public static class PuzzlewareEpgData {
        @SerializedName("start") public int start = Integer.MIN_VALUE;
        @SerializedName("stop") public int stop = Integer.MIN_VALUE;
        @SerializedName("id") public long refID;
        @SerializedName("channel_id") public int channelID;
        @SerializedName("metadata") public PuzzlewareMetadataData metadata;
        @SuppressWarnings("CanBeFinal") @SerializedName("recordable") public boolean recordable = true;
        @SerializedName("tv_app") public List<PuzzlewareWebView> webViews;

        /**
         * The web view list stays null when the server sends none or an empty list, so the model
         * never gets an empty list here; otherwise each entry is converted in order.
         */
        public EpgDataModel toModel() {
            List<WebViewDataModel> webViews = null;
            if (this.webViews != null && !this.webViews.isEmpty()) {
                webViews = new ArrayList<>();

                for (PuzzlewareWebView webView: this.webViews)
                    webViews.add(webView.toModel());

            }

            // Start and stop go from seconds to milliseconds, e.g. 3600 becomes 3600000, with the
            // Integer.MIN_VALUE sentinel becoming Long.MIN_VALUE. The third time argument is
            // always Long.MIN_VALUE, and a missing metadata object gives null.
            return new EpgDataModel(
                    refID,
                    channelID,
                    start != Integer.MIN_VALUE ? ((long)start) * 1000 : Long.MIN_VALUE,
                    stop != Integer.MIN_VALUE ? ((long)stop) * 1000 : Long.MIN_VALUE,
                    Long.MIN_VALUE,
                    recordable,
                    metadata != null ? metadata.toModel() : null,
                    false,
                    webViews
            );
        }

        @Override
        public String toString() {
            // Debug text showing the raw second values and the title.
            return Integer.toString(start) + " - " + Integer.toString(stop) + " " + (metadata != null && metadata.title != null ? metadata.title : "--UNK--");
        }
    }

    /**
     * Recording list together with storage totals for the account.
     */
    public static class PuzzlewareNpvrResp {
        @SerializedName("items") public List<PuzzlewareNpvrData> items;
        @SerializedName("available_storage") public int availableStorage;
        @SerializedName("used_storage") public int usedStorage;
    }

    /**
     * Recorded programme. Its own id is not passed to the model; epgId and channelID go in
     * instead, the same pair delNpvr takes.
     */
    public static class PuzzlewareNpvrData {
        @SerializedName("id") public long id;
        @SerializedName("epg_id") public int epgId;
        @SuppressWarnings("CanBeFinal") @SerializedName("start") public int start = Integer.MIN_VALUE;
        @SuppressWarnings("CanBeFinal") @SerializedName("stop") public int stop = Integer.MIN_VALUE;
        @SerializedName("channel_id") public int channelID;
        @SerializedName("metadata") public PuzzlewareMetadataData metadata;

        /**
         * start and stop are passed as received, in seconds, with the Integer.MIN_VALUE sentinel
         * unchanged. metadata is dereferenced without a check, so a recording parsed without
         * metadata throws a NullPointerException here.
         */
        public NpvrDataModel toModel() {
            return new NpvrDataModel(epgId, channelID, start, stop, -1, false, metadata.toModel(), false, null);
        }
    }

    /**
     * Reply to setNpvr: the new recording plus storage figures after it was added.
     */
    public static class PuzzlewareNpvrPostResp {
        @SerializedName("npvr") public PuzzlewareNpvrData npvr;
        @SerializedName("available_storage") public int availableStorage;
        @SerializedName("used_storage") public int usedStorage;
    }

    /**
     * Status-only reply, also the base class for the reminder and wishlist delete replies.
     */
    public static class PuzzlewareNpvrDeleteResp {
        @SerializedName("status") public String status;
    }

    /**
     * Reminder: a string id and the event it is attached to.
     */
    public static class PuzzlewareReminderData {
        @SerializedName("id") public String id;
        @SerializedName("epg") public PuzzlewareEpgData epg;

        /**
         * A missing event becomes an empty EpgDataModel rather than null, so the model always has
         * an event object.
         */
        public ReminderDataModel toModel() {
            return new ReminderDataModel(
                    id,
                    epg != null ? epg.toModel() : (new EpgDataModel())
            );
        }
    }

    /**
     * Same status-only body as a recording delete.
     */
    public static class PuzzlewareRemiderDeleteResp extends PuzzlewareNpvrDeleteResp {}

    /**
     * One wishlist page, with the offset, limit and count reported by the server.
     */
    public static class PuzzlewareWishlistData {
        @SerializedName("items") public List<PuzzlewareWishlistItemData> items;

        //Paging data
        @SerializedName("offset") public int offset;
        @SerializedName("limit") public int limit;
        @SerializedName("count") public int count;
    }

    /**
     * Wishlist entry holding a single VoD item, a series group, or neither.
     */
    public static class PuzzlewareWishlistItemData {
        @SerializedName("id") public int id; //This is the wishlist item ID
        @SerializedName("vod") public PuzzlewareWishlistVodItemData vod; //Vod ID and the provider ID
        @SerializedName("group") public PuzzlewareWishlistGroupData group; //VoD series group

        /**
         * vod is checked first, so an entry carrying both keeps only the VoD part; an entry with
         * neither becomes an empty default model.
         */
        public WishlistItemDataModel toModel() {
            if (vod != null)
                return new WishlistItemDataModel(id, vod.toModel(), null);
            else if (group != null)
                return new WishlistItemDataModel(id, null, group.toModel());
            else
                return new WishlistItemDataModel();
        }
    }

    /**
     * Same status-only body as a recording delete.
     */
    public static class PuzzlewareWishlistDeleteResp extends PuzzlewareNpvrDeleteResp {}

    /**
     * VoD reference inside a wishlist entry; all three ids pass to the model unchanged.
     */
    public static class PuzzlewareWishlistVodItemData {
        @SerializedName("id") public int id;
        @SerializedName("provider_id") public int providerId;
        @SerializedName("drama_id") public int dramaId;

        public WishlistItemDataModel.WishlistVodItemDataModel toModel() {
            return new WishlistItemDataModel.WishlistVodItemDataModel(id, providerId, dramaId);
        }
    }

    /**
     * Series group reference inside a wishlist entry, identified by a string id.
     */
    public static class PuzzlewareWishlistGroupData {
        @SerializedName("id") public String id; //VoD series group

        public WishlistItemDataModel.WishlistGroupDataModel toModel() {
            return new WishlistItemDataModel.WishlistGroupDataModel(id);
        }
    }

    /**
     * Product group with its products; the list may be absent from the reply.
     */
    public static class PuzzlewareProductGroupResp {
        @SerializedName("id") public long id;
        @SerializedName("title") public String title;
        @SerializedName("products") public List<PuzzlewareProductData> products;

        /**
         * Always builds a list, empty when the server sent no products, and passes null as the
         * fourth model argument.
         */
        public ProductGroupDataModel toModel() {
            List<ProductDataModel> products = new ArrayList<>();

            if (this.products != null)
                for (PuzzlewareProductData product: this.products)
                    products.add(product.toModel());

            return new ProductGroupDataModel(id, title, products, null);
        }
    }

    /**
     * Product offer. price is kept as the server's text, and validUntil is in seconds.
     */
    public static class PuzzlewareProductData {
        @SerializedName("id") public long id;
        @SerializedName("title") public String title;
        @SerializedName("description") public String description;
        @SerializedName("subscribed") public boolean subscribed;
        @SerializedName("price") public String price;
        @SerializedName("screenshot") public String screenshot;
        @SerializedName("poster") public String poster;
        @SerializedName("cover") public String cover;
        @SerializedName("purchase_options") public List<PuzzlewareProductPurchaseOptionData> purchaseOptions;
        @SerializedName("valid_until") public long validUntil;

        /**
         * purchaseOptions becomes an empty list when absent. validUntil turns into milliseconds,
         * e.g. 100 becomes 100000; an absent value parses as 0 and stays 0.
         */
        public ProductDataModel toModel() {

            List<ProductPurchaseOption> purchaseOptions = new ArrayList<>();

            if (this.purchaseOptions != null)
                for (PuzzlewareProductPurchaseOptionData purchaseOption: this.purchaseOptions)
                    purchaseOptions.add(purchaseOption.toModel());

            return new ProductDataModel(
                    id,
                    title,
                    description,
                    screenshot,
                    poster,
                    cover,
                    price,
                    purchaseOptions,
                    subscribed,
                    validUntil * 1000L
            );
        }
    }

    /**
     * Single item inside a product group, converted field for field.
     */
    public static class PuzzlewareProductItemResp {
        @SerializedName("id") public long id;
        @SerializedName("title") public String title;
        @SerializedName("description") public String description;
        @SerializedName("screenshot") public String screenshot;
        @SerializedName("poster") public String poster;
        @SerializedName("cover") public String cover;

        public ProductItemDataModel toModel() {
            return new ProductItemDataModel(id, title, description, screenshot, poster, cover);
        }
    }

    /**
     * One way to buy a product; its id is what subscribeProduct sends as purchase_option.
     */
    public static class PuzzlewareProductPurchaseOptionData {
        @SerializedName("id") public long id;
        @SerializedName("price") public String price;

        public ProductPurchaseOption toModel() {
            return new ProductPurchaseOption(id, price);
        }
    }

    /**
     * Error body of the product endpoints. success and code default to false and 0 when the body
     * lacks them, and the JSON key error carries the numeric code.
     */
    public static class PuzzlewareProductApiErrorResp {
        @SuppressWarnings("CanBeFinal") @SerializedName("success") public boolean success = false;
        @SuppressWarnings("CanBeFinal") @SerializedName("error") public int code = 0;
        @SerializedName("error_description") public String message;
    }

    /**
     * Reply of subscribe, subscribe_tvod and unsubscribe; a field absent from the reply stays
     * null, and nothing here checks which one is set.
     */
    public static class PuzzlewareProductSubscribeResp {
        @SerializedName("subscribed") public PuzzlewareProductSubscribeData subscribed;
        @SerializedName("unsubscribed") public PuzzlewareProductSubscribeData unsubscribed;
    }

    /**
     * Ids of the channels, VoD providers and TVoD titles affected by a subscription change; a list
     * absent from the reply stays null.
     */
    public static class PuzzlewareProductSubscribeData {
        @SerializedName("chid") public List<Integer> chid;
        @SerializedName("vodprovid") public List<Integer> vodprovid;
        @SerializedName("tvodid") public List<Integer> tVodId;
    }

    /**
     * Embedded web app attached to an EPG event, with player size and position sent as number
     * arrays.
     */
    public static class PuzzlewareWebView {
        @SerializedName("url") public String url;
        @SerializedName("dpi") public int dpi;
        @SerializedName("player-size") public List<Integer> playerSize;
        @SerializedName("player-position") public List<Integer> playerPosition;

        /**
         * Each array is used only when it has at least two entries: [1280, 720] becomes a 1280x720
         * Size and extra entries are ignored. A null or shorter array gives Size(-1, -1) for the
         * size and Point(0, 0) for the position. dpi fills both of the model's first two
         * arguments.
         */
        public WebViewDataModel toModel() {

            Size playerSize = this.playerSize != null && this.playerSize.size() >= 2 ? new Size(this.playerSize.get(0), this.playerSize.get(1)) : new Size(-1, -1);
            Point playerPosition = this.playerPosition != null && this.playerPosition.size() >= 2 ? new Point(this.playerPosition.get(0), this.playerPosition.get(1)) : new Point(0, 0);

            return new WebViewDataModel(dpi, dpi, url, playerSize, playerPosition);
        }
    }

    /**
     * Paged row reply: the total item count, the offset to request next, and the items.
     */
    public static class PuzzlewareSmartrowsResp {
        @SerializedName("total") public int total;
        @SerializedName("next_offset") public int nextOffset;
        @SerializedName("items") public List<PuzzlewarePlayableItem> items;
    }

    /**
     * Search reply: the row paging fields plus suggestion strings.
     */
    public static class PuzzlewareSearchResp extends PuzzlewareSmartrowsResp {
        @SerializedName("suggestions") public List<String> suggestions;
    }

    /**
     * Holds one playable item of any kind; toModel uses the first non-null field.
     */
    public class PuzzlewarePlayableItem {
        @SerializedName("live") public PuzzlewareChannelData live;
        @SerializedName("catchup") public PuzzlewareEpgData catchup;
        @SerializedName("vod") public PuzzlewareVodContentData vod;
        @SerializedName("npvr") public PuzzlewareNpvrData npvr;
        @SerializedName("group") public PuzzlewareGroupData group;

        /**
         * Checks live, catchup, npvr, vod, then group, and converts the first one present; the row
         * template is passed on only to a group. With none present it returns an empty default
         * model.
         */
        public PlayableItemDataModel toModel(GroupDataModel.TemplateType templateType) {

            if (live != null)
                return new PlayableItemDataModel(live.toModel());
            else if (catchup != null)
                return new PlayableItemDataModel(catchup.toModel());
            else if (npvr != null)
                return new PlayableItemDataModel(npvr.toModel());
            else if (vod != null)
                return new PlayableItemDataModel(vod.toModel());
            else if (group != null)
                return new PlayableItemDataModel(group.toModel(templateType));
            else
                return new PlayableItemDataModel();
        }

        @Override
        public String toString() {
            // Tries live, catchup, vod and group in that order; npvr is not consulted, so an item
            // holding only a recording prints as an empty string.
            if (live != null)
                return live.toString();
            if (catchup != null)
                return catchup.toString();
            if (vod != null)
                return vod.toString();
            if (group != null)
                return group.toString();
            return "";
        }
    }

    /**
     * Group tile in a row, with template names for itself and for the row it opens.
     */
    public class PuzzlewareGroupData {

        @SerializedName("id") public String id;
        @SerializedName("metadata") public PuzzlewareMetadataData metadata;
        @SerializedName("template") public String template;
        @SerializedName("logo") public String logo;
        @SerializedName("row_template") public String rowTemplate;
        @SerializedName("type") public String type; //GROUP.Type (generic, series, more)

        /**
         * Case-insensitive mapping from template text to a template type. Empty, null and unknown
         * text all fall back to ROW, e.g. "16:9-BIG" gives BIG_16_9 and "4:3" gives ROW.
         */
        private GroupDataModel.TemplateType toTemplateType(String templateTypeText) {
            if (TextUtils.isEmpty(templateTypeText)) {
                return GroupDataModel.TemplateType.ROW;
            } else if ("2:3-big".equalsIgnoreCase(templateTypeText)) {
                return GroupDataModel.TemplateType.BIG_2_3;
            } else if ("2:3-medium".equalsIgnoreCase(templateTypeText)) {
                return GroupDataModel.TemplateType.MEDIUM_2_3;
            } else if ("16:9-big".equalsIgnoreCase(templateTypeText)) {
                return GroupDataModel.TemplateType.BIG_16_9;
            } else if ("16:9-medium".equalsIgnoreCase(templateTypeText)) {
                return GroupDataModel.TemplateType.MEDIUM_16_9;
            } else if ("screenwide".equalsIgnoreCase(templateTypeText)) {
                return GroupDataModel.TemplateType.SCREEN_WIDE;
            } else if ("row".equalsIgnoreCase(templateTypeText)) {
                return GroupDataModel.TemplateType.ROW;
            } else if ("16:9-huge".equalsIgnoreCase(templateTypeText)) {
                return GroupDataModel.TemplateType.HUGE_16_9;
            } else {
                return GroupDataModel.TemplateType.ROW;
            }
        }

        /**
         * Case-insensitive mapping of the group kind; generic, empty, null and unknown text all
         * map to NONE.
         */
        private GroupDataModel.GroupType toGroupType(String typeText) {
            if (TextUtils.isEmpty(typeText))
                return GroupDataModel.GroupType.NONE;
            else if ("generic".equalsIgnoreCase(typeText))
                return GroupDataModel.GroupType.NONE;
            else if ("series".equalsIgnoreCase(typeText))
                return GroupDataModel.GroupType.SERIES;
            else if ("more".equalsIgnoreCase(typeText))
                return GroupDataModel.GroupType.MORE;
            else
                return GroupDataModel.GroupType.NONE;
        }

        /**
         * Parses both templates from text; the parameter shadows the rowTemplate field, which is
         * read as this.rowTemplate. For a MORE group only, both results are replaced by the
         * caller's row template unless it is NONE or SCREEN_WIDE. A MORE group inside a BIG_2_3
         * row gets BIG_2_3 twice, while inside a SCREEN_WIDE row it keeps its parsed values.
         * metadata is dereferenced without a check, so it must be present.
         */
        public GroupDataModel toModel(GroupDataModel.TemplateType rowTemplate) {
            GroupDataModel.GroupType type = toGroupType(this.type);
            GroupDataModel.TemplateType t1 = toTemplateType(this.rowTemplate);
            GroupDataModel.TemplateType t2 = toTemplateType(template);

            if (type == GroupDataModel.GroupType.MORE && rowTemplate != GroupDataModel.TemplateType.NONE && rowTemplate != GroupDataModel.TemplateType.SCREEN_WIDE)
                t1 = t2 = rowTemplate;

            return new GroupDataModel(id, logo, metadata.toModel(), t1, t2, type);
        }
    }

    /**
     * Saved playback position; bookmark and timestamp are in seconds.
     */
    public static class PuzzlewareBookmarkData {
        @SerializedName("id") public long id;
        @SerializedName("type") public String type;
        @SerializedName("bookmark") public long bookmark; //value in seconds
        @SerializedName("timestamp") public int timestamp = Integer.MIN_VALUE; //value in seconds

        /**
         * Converts to milliseconds, e.g. a bookmark of 90 becomes 90000. A negative id is replaced
         * with Long.MAX_VALUE. bookmark has no field default, so an absent value parses as 0; only
         * an explicit Integer.MIN_VALUE maps to Long.MIN_VALUE. An absent timestamp keeps its
         * Integer.MIN_VALUE default and maps to Long.MIN_VALUE. type "vod" in any letter case
         * gives VOD, anything else TVRADIO.
         */
        public BookmarkDataModel toModel() {
            BookmarkDataModel.Type type = "vod".equalsIgnoreCase(this.type) ? BookmarkDataModel.Type.VOD : BookmarkDataModel.Type.TVRADIO;
            long id = this.id < 0 ? Long.MAX_VALUE : this.id;
            long bookmark = this.bookmark == Integer.MIN_VALUE ? Long.MIN_VALUE : this.bookmark * 1000L;
            long timestamp = this.timestamp == Integer.MIN_VALUE ? Long.MIN_VALUE : this.timestamp * 1000L;

            return new BookmarkDataModel(id, bookmark, timestamp, type);
        }
    }

    /**
     * Wrapper for the bookmark list.
     */
    public static class PuzzlewareBookmarksResponse {
        @SerializedName("bookmarks") public List<PuzzlewareBookmarkData> bookmarks;
    }

    /**
     * VoD title. subscribed defaults to true and providerId to -1 when the reply omits them.
     */
    public static class PuzzlewareVodContentData {
        @SerializedName("type") public String type;
        @SuppressWarnings("CanBeFinal") @SerializedName("subscribed") public boolean subscribed = true;
        @SerializedName("metadata") public PuzzlewareMetadataData metadata;
        @SerializedName("id") public int refID;
        @SerializedName("prices") public List<PuzzlewareVodPriceData> prices;
        @SerializedName("provider_id") public int providerId = -1;

        @SerializedName("duration") public int duration; //value in seconds
        @SerializedName("logo") public String logo;
        @SerializedName("trailers") public List<String> trailerUrls;

        /**
         * prices always becomes a list, empty when none are sent. duration goes from seconds to
         * milliseconds, e.g. 5400 becomes 5400000. The model's third and fourth arguments are
         * always null, and a missing metadata object gives null.
         */
        public VodItemDataModel toModel() {

            final List<VodItemPriceDataModel> prices;

            if (this.prices != null && !this.prices.isEmpty()) {
                prices = new ArrayList<>();

                for (PuzzlewareVodPriceData price: this.prices)
                    prices.add(price.toModel());

            } else {
                prices = new ArrayList<>();
            }

            // Exact, case-sensitive match: "svod" gives S_VOD, "tvod" gives T_VOD, and anything
            // else, including "SVOD" or null, gives NONE.
            VodItemDataModel.Type type = TextUtils.equals(this.type, "svod") ? VodItemDataModel.Type.S_VOD : TextUtils.equals(this.type, "tvod") ? VodItemDataModel.Type.T_VOD : VodItemDataModel.Type.NONE;

            return new VodItemDataModel(
                    refID,
                    logo,
                    null,
                    null,
                    trailerUrls,
                    duration * 1000L,
                    metadata != null ? metadata.toModel() : null,
                    subscribed,
                    providerId,
                    type,
                    prices
            );
        }

        @Override
        public String toString() {
            // Debug text with the title, or --UNK--, and the id.
            return (metadata != null && metadata.title != null ? metadata.title : "--UNK--") + ", id: " + refID;
        }
    }

    /**
     * Index of sprite sheets sharing one step, tile grid and scaled size. getSpriteDuration treats
     * tile_width times tile_height as the number of tiles on one sheet, each tile covering step
     * seconds.
     */
    public class PuzzlewareSpriteListData {
        @SerializedName("step") public int step;
        @SerializedName("tile_width") public int tile_width;
        @SerializedName("tile_height") public int tile_height;
        @SerializedName("scale_width") public int scale_width;
        @SerializedName("scale_height") public int scale_height;
        @SerializedName("sprites") public List<PuzzlewareSprite> sprites = null;

        /**
         * Time one sheet covers, in milliseconds. For example, step 10 with a 5 by 5 grid gives
         * 250 seconds, which is 250000 ms. The first three factors multiply in int before the long
         * 1000 is applied, and a negative result is returned as 0.
         */
        public long getSpriteDuration() {
            long duration = step * tile_width * tile_height * 1000L;
            return duration >= 0 ? duration : 0;
        }

        /**
         * True only when step and every dimension are at least 1, the list has at least one
         * sprite, and the first and last starts are both non-negative. A negative start, including
         * the Integer.MIN_VALUE default, fails the check. Sprites between the first and last are
         * not examined.
         */
        public boolean haveValidData() {
            if (step < 1)
                return false;

            if (scale_width < 1)
                return false;

            if (scale_height < 1)
                return false;

            if (tile_width < 1)
                return false;

            if (tile_height < 1)
                return false;

            if (sprites == null)
                return false;

            if (sprites.size() < 1)
                return false;

            if (sprites.get(0).start < 0)
                return false;

            return sprites.get(sprites.size() - 1).start >= 0;
        }

        /**
         * Converts one sprite using this list's shared dimensions. start goes from seconds to
         * milliseconds, with the Integer.MIN_VALUE sentinel mapped to Long.MIN_VALUE. step is also
         * scaled to milliseconds, in int arithmetic.
         */
        public SpriteDataModel toModel(PuzzlewareSprite sprite) {
            return new SpriteDataModel(
                    sprite.start != Integer.MIN_VALUE ? ((long)sprite.start) * 1000 : Long.MIN_VALUE,
                    sprite.sprite,
                    step * 1000,
                    tile_width,
                    tile_height,
                    scale_width,
                    scale_height
            );
        }
    }

    /**
     * One sheet: its start time in seconds and its image reference.
     */
    public class PuzzlewareSprite {
        @SuppressWarnings("CanBeFinal") @SerializedName("start") public int start = Integer.MIN_VALUE;
        @SerializedName("sprite") public String sprite;
    }

    /**
     * Current and previous price, both kept as server text.
     */
    public static class PuzzlewareVodPriceData {
        @SerializedName("price") public String price; //amount
        @SerializedName("old_price") public String oldPrice;

        public VodItemPriceDataModel toModel() {
            return new VodItemPriceDataModel(price, oldPrice);
        }
    }

    /**
     * Playback addresses returned by vodPlayParams.
     */
    public static class PuzzlewareVodPlayData {
        @SerializedName("url") public String url;
        @SerializedName("drm_url") public String drmUrl;
    }

    /**
     * Shared descriptive metadata for events, recordings, VoD and groups. released, ratingStar and
     * metascore default to Integer.MIN_VALUE, Float.MAX_VALUE and Integer.MAX_VALUE, so an absent
     * value can be told apart from zero.
     */
    public static class PuzzlewareMetadataData {
        @SerializedName("title") public String title;
        @SerializedName("description") public String description;
        @SerializedName("original_title") public String originalTitle;
        @SerializedName("original_description") public String originalDescription;
        @SuppressWarnings("CanBeFinal") @SerializedName("released") public int released = Integer.MIN_VALUE;
        @SuppressWarnings("CanBeFinal") @SerializedName("rating_star") public float ratingStar = Float.MAX_VALUE;
        @SerializedName("age_rating") public int ageRating;
        @SerializedName("audio_tracks") public List<String> audioTracks;
        @SerializedName("subtitles") public List<String> subtitles;
        @SerializedName("episode_no") public int episodeNo;
        @SerializedName("episode_id") public int episodeId;
        @SerializedName("season_no") public int seasonNo;
        @SerializedName("season_id") public int seasonId;
        @SerializedName("series_id") public int seriesId;
        @SerializedName("screenshots") public List<String> screenshots;
        @SerializedName("posters") public List<String> posters;
        @SerializedName("covers") public List<String> covers;
        @SerializedName("actors") public List<PuzzlewarePersonData> actors;
        @SerializedName("directors") public List<PuzzlewarePersonData> directors;
        @SerializedName("writers") public List<PuzzlewarePersonData> writers;
        @SerializedName("tva_contents") public List<String> tvaContents;
        @SuppressWarnings("CanBeFinal") @SerializedName("metascore") public int metascore = Integer.MAX_VALUE;
        @SerializedName("imdb") public PuzzlewareImdbScoreData imdb;

        /**
         * The person lists always become lists, empty when absent, while the other lists pass
         * through and may be null. released is not scaled: it keeps its raw value widened to long,
         * with Integer.MIN_VALUE becoming Long.MIN_VALUE. ratingStar and metascore pass on their
         * sentinels unchanged, and a missing imdb block gives null.
         */
        public ItemMetadataData toModel() {
            final List<PersonDataModel> actors = new ArrayList<>();
            final List<PersonDataModel> directors = new ArrayList<>();
            final List<PersonDataModel> writers = new ArrayList<>();

            if (this.actors != null)
                for (PuzzlewarePersonData person: this.actors)
                    actors.add(person.toModel());

            if (this.directors != null)
                for (PuzzlewarePersonData person: this.directors)
                    directors.add(person.toModel());

            if (this.writers != null)
                for (PuzzlewarePersonData person: this.writers)
                    writers.add(person.toModel());

            return new ItemMetadataData(
                    title,
                    description,
                    originalTitle,
                    originalDescription,
                    released != Integer.MIN_VALUE ? (long)released : Long.MIN_VALUE,
                    ageRating,
                    audioTracks,
                    subtitles,
                    episodeNo,
                    episodeId,
                    seasonNo,
                    seasonId,
                    seriesId,
                    screenshots,
                    posters,
                    covers,
                    actors,
                    directors,
                    writers,
                    tvaContents,
                    imdb != null ? imdb.toModel() : null,
                    ratingStar,
                    metascore
            );
        }
    }

    /**
     * Score block; rating defaults to -Float.MAX_VALUE and votes to 0 when absent.
     */
    public static class PuzzlewareImdbScoreData {
        @SuppressWarnings("CanBeFinal") @SerializedName("rating") public float rating = -Float.MAX_VALUE;
        @SuppressWarnings("CanBeFinal") @SerializedName("votes") public int votes = 0;

        /**
         * The model takes votes before rating, the reverse of the field order.
         */
        public ItemMetadataData.ImdbScoreData toModel() {
            return new ItemMetadataData.ImdbScoreData(votes, rating);
        }
    }

    /**
     * Cast or crew member, converted field for field.
     */
    public static class PuzzlewarePersonData {
        @SerializedName("id") public int refID;
        @SerializedName("name") public String name;
        @SerializedName("picture") public String picture;

        public PersonDataModel toModel() {
            return new PersonDataModel(refID, name, picture);
        }
    }

    /**
     * Server notification; time is in seconds.
     */
    public static class PuzzlewareNotificationItem {
        @SerializedName("time") public long time;
        @SerializedName("type") public String type;
        @SerializedName("title") public String title;
        @SerializedName("msg") public String msg;
        @SerializedName("icon") public String icon;

        /**
         * time becomes milliseconds, e.g. 60 becomes 60000. type "toast" or "dialog" in any letter
         * case picks that kind, and anything else, including null, gives UNKNOWN.
         */
        public NotificationItemDataModel toModel() {
            String type = this.type;
            long time = this.time * 1000;
            String title = this.title;
            String message = this.msg;
            String icon = this.icon;

            NotificationItemDataModel.Type t;

            if ("toast".equalsIgnoreCase(type))
                t = NotificationItemDataModel.Type.TOAST;
            else
                if ("dialog".equalsIgnoreCase(type))
                    t = NotificationItemDataModel.Type.DIALOG;
                else
                    t = NotificationItemDataModel.Type.UNKNOWN;

            return new NotificationItemDataModel(t, time, title, message, icon);
        }

        @Override
        public String toString() {
            // Debug text printing the raw seconds value.
            return (TextUtils.isEmpty(type) ? "--UNK--" : type) + ", time: " + Long.toString(time) + ", title: " + title + ", msg: " + msg + ", icon: " + icon;
        }
    }

    /**
     * Reminder push payload, with ids as longs and the event times and titles nested in epg; it
     * has no toModel, so its fields are read directly.
     */
    public static class PuzzlewareFcmReminderPayload {
        @SerializedName("id") public String id;
        @SerializedName("channel_id") public long channelId;
        @SerializedName("epg_id") public long epgId;
        @SerializedName("profile_id") public long profileId;
        @SerializedName("epg") public PuzzlewareFcmReminderEpgData epg;
    }

    /**
     * Event part of the reminder payload. start and stop are passed through as received, and title
     * is a list with one entry per language.
     */
    public static class PuzzlewareFcmReminderEpgData {
        @SerializedName("stop") public long stop;
        @SerializedName("start") public long start;
        @SerializedName("title") public List<PuzzlewareFcmReminderEpgTitleData> titles;
    }

    public static class PuzzlewareFcmReminderEpgTitleData {
        @SerializedName("title") public String title;
        @SerializedName("language") public String language;

        @Override
        public String toString() {
            // Debug text; a missing title or language prints --UNK--.
            return (TextUtils.isEmpty(title) ? "--UNK--" : title) + ", language: " + (!TextUtils.isEmpty(language) ? language : "--UNK--");
        }
    }

    /**
     * Generic push payload carrying only a title and body text.
     */
    public static class PuzzlewareGenericNotificationPayload {
        @SerializedName("title") public String title;
        @SerializedName("body") public String body;
    }
}
