/*
 * Posts a sound-enabled, auto-cancelling notification each time this receiver gets a broadcast,
 * unless the "preferenceGcmIsOpen" value in the "preferenceGcm" preferences is 0; a missing value
 * counts as enabled. The static random helper picks the message from three fixed lines. Tapping
 * the notification opens MangoleeMainActivity with notifiType "claim". Each post also sends an
 * analytics event, and any failure there is swallowed.
 */
package com.valmevik.en.pd;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.mangolee.free.casino.game.slots.activity.MangoleeMainActivity;
import com.mangolee.free.casino.game.slots.utils.GoogleAnalyticsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ClaimAlarmReceiver extends BroadcastReceiver {

	/**
	 * Rebuilt on every enabled broadcast, so it holds only the three lines of the latest call.
	 */
	private List<String> gcmMessageList;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		SharedPreferences settings = context.getSharedPreferences("preferenceGcm", Activity.MODE_PRIVATE);
		int gcmIsOpen = settings.getInt("preferenceGcmIsOpen", 1);
		if (gcmIsOpen != 0) {
			gcmMessageList = new ArrayList<String>();
			gcmMessageList.add("Free coins are ready, collect now!");
			gcmMessageList.add("Time to collect your free coins!");
			gcmMessageList.add("Bonus coins are ready, login to claim!");
			// random(3) returns 0, 1 or 2, so each of the three lines is a valid index and each
			// can be chosen.
			final String message = gcmMessageList.get(random(gcmMessageList.size()));
			final int icon = context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());
			final long when = System.currentTimeMillis();
			final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			final Notification notification = new Notification(icon, message, when);
			final String title = "Panda Slots";
			final Intent notificationIntent = new Intent(context, MangoleeMainActivity.class);
			notificationIntent.putExtra("notifiType", "claim");
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// With request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent is
			// reused and its extras are replaced by these.
			final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.setLatestEventInfo(context, title, message, pendingIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// GCMIntentService also posts under id 0, so each post replaces whichever of these
			// notifications is still showing.
			notificationManager.notify(0, notification);
			try {
				GoogleAnalyticsUtils.getEventTrack("notifi_show_claim", "SHOW", "NOTIFICATION", 1L);
			} catch (Exception e) {
				// analytics failures are ignored
			}
		}
	}

	/**
	 * Returns a value from 0 up to toInt minus one; nextInt throws for a zero or negative bound,
	 * and unboxing a null argument throws.
	 */
	public static int random(final Integer toInt) {
		return new Random().nextInt(toInt);
	}

	/**
	 * True only when both the top and the base activity of the foremost task belong to package
	 * com.valmevik.en.pd; any exception, including one from an empty task list, yields false.
	 */
	private boolean isTopActivity(Context context) {
		boolean isApplicationTop = false;
		try {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			RunningTaskInfo runningTask = activityManager.getRunningTasks(1).get(0);
			Log.e("--ClaimAlarmReceiver--", runningTask.topActivity.getPackageName() + " == " + runningTask.baseActivity.getPackageName());
			if (runningTask.topActivity.getPackageName().equals("com.valmevik.en.pd")&&
					runningTask.baseActivity.getPackageName().equals("com.valmevik.en.pd")) {
				isApplicationTop = true;
			}
		} catch (Exception e) {
			// treated as not on top
		}
		return isApplicationTop;
	}
}
