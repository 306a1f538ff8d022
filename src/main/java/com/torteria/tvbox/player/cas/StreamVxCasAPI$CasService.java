/*
 * Retrofit endpoint that fetches a channel's CAS data, with the channel ID as relative path and
 * the map as query parameters.
 */
package com.torteria.tvbox.player.cas;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface StreamVxCasAPI$CasService {
    @GET("{chId}")
    Call<StreamVxCasAPI$CasData> getCasKey(@Path("chId") String channelId, @QueryMap Map<String, String> queries);
}
