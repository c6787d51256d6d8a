package com.mangolee.free.casino.game.slots.utils;

import android.util.Log;

/** Stand-in for the analytics service, which can't be had here: it logs each event. */
public final class GoogleAnalyticsUtils {
	public static void getEventTrack(String category, String action, String label, Long value) {
		Log.i("GoogleAnalyticsUtils", category + " " + action + " " + label + " " + value);
	}
}
