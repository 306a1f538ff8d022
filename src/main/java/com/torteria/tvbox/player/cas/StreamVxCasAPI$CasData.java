/*
 * Gson model for a CAS response whose payload sits under the "data" key.
 */
package com.torteria.tvbox.player.cas;

import com.google.gson.annotations.SerializedName;

public class StreamVxCasAPI$CasData {
    @SerializedName("data")
    public StreamVxCasAPI$CasDataData data;
}
