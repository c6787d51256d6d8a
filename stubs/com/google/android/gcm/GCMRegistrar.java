package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for GCMRegistrar of Google's old GCM client, which no registry serves (GCM is gone).
 */
public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";

	/** Answers as GCM's servers would: a registration id made here, sent to the app's GCMIntentService. */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		// Starts the app's own service directly, where the real client sends a register request to
		// Google's GCM service.
		context.startService(intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, senderIds[0] + ":" + UUID.randomUUID()));
	}

	public static boolean isRegisteredOnServer(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean("onServer", false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean("onServer", flag).apply();
	}
}
