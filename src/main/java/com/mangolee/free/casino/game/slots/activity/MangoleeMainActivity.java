/*
 * Starts the app's two background paths on launch: a GCM registration, whose answer reaches
 * GCMIntentService, and a repeating alarm that broadcasts to ClaimAlarmReceiver once a day, the
 * first time one day after launch.
 */
package com.mangolee.free.casino.game.slots.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;
import com.valmevik.en.pd.ClaimAlarmReceiver;
import com.valmevik.en.pd.GCMIntentService;

/** The launcher activity: registers with GCM and sets the daily claim alarm. */
public class MangoleeMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GCMRegistrar.register(this, new GCMIntentService().getSenderIds());
		// Request code 0 and the same Intent give every launch an equal PendingIntent, so
		// setRepeating replaces the earlier alarm rather than adding a second one.
		final PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, ClaimAlarmReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		final AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
				AlarmManager.INTERVAL_DAY, pendingIntent);
	}
}
