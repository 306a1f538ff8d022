package com.torteria.tvbox.player.origin;

import android.net.Uri;
import android.util.Log;

import com.torteria.tvbox.player.TVBoxPlayerError;
import com.torteria.tvbox.player.cas.StreamVxCasAPI$CasData;
import com.torteria.tvbox.player.cas.StreamVxCasAPI$CasService;
import com.torteria.tvbox.player.cas.StreamVxCasAPI$StreamVxCasKey;

import java.util.HashMap;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * StreamVX CAS origin: multicast TS streams scrambled with AES, whose key the CAS service hands
 * out per channel. The key service is the channel's DRM address (the DRM URL the application
 * builds, with its user and device query parameters); the channel id is its ch_id parameter.
 */
public class StreamVx extends Origin
{
	/** Told of the AES key of a channel, or of the error that kept it back */
	public interface KeyListener
	{
		/** The key to decrypt with, or null when the channel is not scrambled */
		void onKeyReceived(byte[] key);

		void onKeyFailed(TVBoxPlayerError error, String description);
	}

	/** Client for the key requests; the player sets it from its HTTP client builder */
	public OkHttpClient httpClient = null;
	/** Base URL of the key service last asked */
	public String casUrl = null;
	/** The key request in flight, if any */
	public Call<StreamVxCasAPI$CasData> keyCall = null;

	/** Formats a time for the {{from}} and {{to}} placeholders of timeshift and archive URLs, in Unix seconds */
	public static String formatTime(long timeMs)
	{
		// Truncates toward zero, so 90500 ms gives "90" and 999 ms gives "0".
		return String.valueOf(timeMs / 1000L);
	}

	@Override
	public String getName()
	{
		return "StreamVX";
	}

	/** Index 0 is the key service last asked; there is no other */
	@Override
	public String getUrlForIndex(int index)
	{
		return index == 0 ? casUrl : null;
	}

	/** Maps the key service's HTTP status to a player error */
	@Override
	public TVBoxPlayerError createError(String description, int code, boolean fatal)
	{
		Log.e("TVBoxPlayer", "StreamVX error " + code + (fatal ? " (fatal): " : ": ") + description);

		// A code of 0, as from a missing channel, matches none of these checks and gives
		// BAD_SERVER_RESPONSE.
		if (code == 401 || code == 403)
			return TVBoxPlayerError.NO_LICENSE;
		if (code == 451)
			return TVBoxPlayerError.BLOCKED;
		if (code >= 500)
			return TVBoxPlayerError.NO_LICENSE_SERVER_ERROR;

		return TVBoxPlayerError.BAD_SERVER_RESPONSE;
	}

	/** StreamVX streams are multicast TS over UDP or RTP */
	@Override
	public boolean isSupported(String url)
	{
		return url != null && (url.startsWith("udp://") || url.startsWith("rtp://"));
	}

	/**
	 * Asks the key service for the channel's active key; the listener hears of it on the main
	 * thread. A request still in flight is cancelled first.
	 */
	public void requestKey(Uri drmUri, final KeyListener listener)
	{
		// Cancelling first stops an older request from answering after this one.
		cancel();

		final String channelId = drmUri != null ? drmUri.getQueryParameter("ch_id") : null;

		if (channelId == null) {
			listener.onKeyFailed(createError("No channel to ask a key for", 0, true), null);
			return;
		}

		final HashMap<String, String> queries = new HashMap<>();

		for (String name : drmUri.getQueryParameterNames()) {
			// ch_id is passed to the call on its own; every other query parameter goes through as
			// given.
			if (!"ch_id".equals(name))
				queries.put(name, drmUri.getQueryParameter(name));
		}

		String baseUrl = drmUri.buildUpon().clearQuery().build().toString();
		// Retrofit rejects a base URL that does not end in a slash, so one is added.
		casUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";

		final Retrofit.Builder builder = new Retrofit.Builder().baseUrl(casUrl).addConverterFactory(GsonConverterFactory.create());

		if (httpClient != null)
			builder.client(httpClient);

		keyCall = builder.build().create(StreamVxCasAPI$CasService.class).getCasKey(channelId, queries);
		keyCall.enqueue(new Callback<StreamVxCasAPI$CasData>() {
			@Override
			public void onResponse(Call<StreamVxCasAPI$CasData> call, Response<StreamVxCasAPI$CasData> response)
			{
				// A call that was cancelled or replaced by a later requestKey is dropped, so only
				// the latest request reaches its listener.
				if (call != keyCall)
					return;

				keyCall = null;
				final StreamVxCasAPI$CasData body = response.body();

				if (!response.isSuccessful() || body == null || body.data == null) {
					listener.onKeyFailed(createError(response.message(), response.code(), true), response.message());
					return;
				}

				// A channel with no active key is not scrambled.
				final StreamVxCasAPI$StreamVxCasKey key = body.data.activeKey;

				if (key == null || key.value == null) {
					listener.onKeyReceived(null);
					return;
				}

				final byte[] bytes = decodeKey(key.value);

				if (bytes == null)
					listener.onKeyFailed(createError("Bad key", response.code(), true), null);
				else
					listener.onKeyReceived(bytes);
			}

			@Override
			public void onFailure(Call<StreamVxCasAPI$CasData> call, Throwable t)
			{
				// cancel() clears keyCall before the cancelled call fails, so that failure is
				// dropped here.
				if (call != keyCall)
					return;

				keyCall = null;
				listener.onKeyFailed(TVBoxPlayerError.HTTP_FAILED, t.getMessage());
			}
		});
	}

	/** Cancels the key request in flight, if any */
	public void cancel()
	{
		if (keyCall != null) {
			keyCall.cancel();
			keyCall = null;
		}
	}

	/** An AES-128 key written as 32 hex digits, or null for anything else */
	public static byte[] decodeKey(String value)
	{
		// value must not be null; the caller checks it before this.
		if (value.length() != 32)
			return null;

		final byte[] key = new byte[16];

		for (int i = 0; i < 16; i++) {
			final int high = Character.digit(value.charAt(i * 2), 16), low = Character.digit(value.charAt(i * 2 + 1), 16);

			// Character.digit gives -1 for a character that is not a hex digit, which rejects the
			// whole key.
			if (high < 0 || low < 0)
				return null;

			// For example, "a7" gives (10 << 4) | 7 = 0xa7. The cast keeps the low 8 bits, so
			// values above 127 become negative bytes.
			key[i] = (byte) ((high << 4) | low);
		}

		return key;
	}
}
