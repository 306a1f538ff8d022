/*
 * Gson model of one CAS key: its id, value, key ID and IV strings, owning channel, the time it
 * takes effect, its status and record timestamps.
 */
package com.torteria.tvbox.player.cas;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class StreamVxCasAPI$StreamVxCasKey {
    @SerializedName("id")
    public Long id;
    @SerializedName("value")
    public String value;
    @SerializedName("keyID")
    public String keyId;
    @SerializedName("iv")
    public String iv;
    @SerializedName("channelID")
    public String chId;
    @SerializedName("useAt")
    public Date useAt;
    @SerializedName("status")
    public String status;
    @SerializedName("createdAt")
    public Date createdAt;
    @SerializedName("updatedAt")
    public Date updatedAt;
    @SerializedName("deletedAt")
    public Date deletedAt;
}
