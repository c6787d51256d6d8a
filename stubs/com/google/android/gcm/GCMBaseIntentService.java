package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the base service of Google's old GCM client, which no registry serves (GCM is
 * gone): it hands each intent to its callback. The actions and extras are the stand-in's own.
 */
public abstract class GCMBaseIntentService extends IntentService {
	public static final String ACTION_REGISTRATION = "com.google.android.gcm.REGISTRATION";
	public static final String ACTION_MESSAGE = "com.google.android.gcm.MESSAGE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";
	public static final String EXTRA_TOTAL_DELETED = "total_deleted";
	public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	private final String[] senderIds;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
		this.senderIds = senderIds;
	}

	public String[] getSenderIds() {
		return senderIds;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String error = intent.getStringExtra(EXTRA_ERROR);
		if (intent.hasExtra(EXTRA_TOTAL_DELETED)) {
			onDeletedMessages(context, intent.getIntExtra(EXTRA_TOTAL_DELETED, 0));
		} else if (ACTION_MESSAGE.equals(intent.getAction())) {
			onMessage(context, intent);
		} else if (ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
			if (onRecoverableError(context, error)) {
				// Registers again at once; the real GCM client instead schedules the retry with an
				// alarm and a growing backoff.
				GCMRegistrar.register(context, senderIds);
			}
		} else if (error != null) {
			onError(context, error);
		} else if (intent.hasExtra(EXTRA_UNREGISTERED)) {
			onUnregistered(context, intent.getStringExtra(EXTRA_UNREGISTERED));
		} else {
			onRegistered(context, intent.getStringExtra(EXTRA_REGISTRATION_ID));
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onDeletedMessages(Context context, int total);

	protected abstract void onError(Context context, String errorId);

	/** True: GCM retries. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}
}
