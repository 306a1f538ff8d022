/*
 * Gson model of one channel's CAS record: the active and next keys, key rotation settings and
 * timing, restart flags, worker and multicast settings, and record timestamps.
 */
package com.torteria.tvbox.player.cas;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class StreamVxCasAPI$CasDataData {
    @SerializedName("activeKey")
    public StreamVxCasAPI$StreamVxCasKey activeKey;
    @SerializedName("nextKey")
    public StreamVxCasAPI$StreamVxCasKey nextKey;
    @SerializedName("keyRotationTime")
    public Date keyRotationTime;
    /**
     * keyRotation, restartNeeded and isEnabled start as false and renewPeriod as zero, so a
     * response that omits them leaves those values.
     */
    @SerializedName("keyRotation")
    public boolean keyRotation = false;
    @SerializedName("restartNeeded")
    public boolean restartNeeded = false;
    @SerializedName("reason")
    public String reason;
    @SerializedName("channelID")
    public String chId;
    @SerializedName("name")
    public String name;
    @SerializedName("description")
    public String description;
    @SerializedName("activeKeyID")
    public String activeKeyID;
    @SerializedName("nextKeyID")
    public String nextKeyID;
    /**
     * Boxed, so it stays null when the response has no such key, unlike the primitive renewPeriod.
     */
    @SerializedName("keyRotationInterval")
    public Long keyRotationInterval;
    @SerializedName("workerID")
    public String workerId;
    @SerializedName("workerStatus")
    public String workerStatus;
    @SerializedName("mcastInput")
    public String mcastInput;
    @SerializedName("mcastOutput")
    public String mcastOutput;
    @SerializedName("mcastConfigHash")
    public String mcastConfigHash;
    @SerializedName("isEnabled")
    public boolean isEnabled = false;
    @SerializedName("forceRestartedAt")
    public Date forceRestartedAt;
    @SerializedName("renewPeriod")
    public long renewPeriod = 0;
    @SerializedName("updatedAt")
    public Date updatedAt;
    @SerializedName("createdAt")
    public Date createdAt;
    @SerializedName("deletedAt")
    public Date deletedAt;
}
