/*
 * Reports the GCM registration id to the app server as a form POST and records in GCMRegistrar
 * whether the server holds it. register and unregister share one post helper, and the flag changes
 * only on an HTTP 200 answer, so a failed call leaves it as it was.
 */
package com.mangolee.free.casino.game.slots.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.valmevik.en.pd.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Tells the app server (at the setting server_url) of the GCM registration id. */
public final class ServerUtilities {
	private static final String TAG = "ServerUtilities";

	public static void register(final Context context, final String regId) {
		if (post(context, "/register", regId)) {
			GCMRegistrar.setRegisteredOnServer(context, true);
		}
	}

	public static void unregister(final Context context, final String regId) {
		if (post(context, "/unregister", regId)) {
			GCMRegistrar.setRegisteredOnServer(context, false);
		}
	}

	private static boolean post(final Context context, final String path, final String regId) {
		try {
			final URL url = new URL(context.getString(R.string.server_url) + path);
			final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			// setDoOutput(true) makes this a POST, and the id goes URL-encoded as one form field,
			// so "a:b" is sent as regId=a%3Ab.
			connection.getOutputStream().write(("regId=" + URLEncoder.encode(regId, "UTF-8")).getBytes(StandardCharsets.UTF_8));
			final int status = connection.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				return true;
			}
			Log.e(TAG, path + " answered " + status);
		} catch (IOException e) {
			Log.e(TAG, path + " failed: " + e);
		}
		return false;
	}
}
