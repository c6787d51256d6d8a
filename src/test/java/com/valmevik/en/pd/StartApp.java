/*
 * Runs the app once end to end under Robolectric and prints what a user would see: the
 * registration, the claim alarm, one push built from the system properties gameId and text, and
 * then the id list read from server_url. print compares each notification with the last one, so a
 * step that posts nothing is reported as such.
 */
package com.valmevik.en.pd;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMBaseIntentService;
import com.mangolee.free.casino.game.slots.activity.MangoleeMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;

/** Starts the app with Robolectric as its host; see README. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	private final Application app = RuntimeEnvironment.getApplication();
	private Notification shown;

	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(MangoleeMainActivity.class).setup();
		// The registration the activity asked for arrives as a started service; running it POSTs
		// the id to server_url, which must be up for the final listing to succeed.
		run(shadowOf(app).getNextStartedService());
		shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		print("claim alarm");
		run(new Intent(GCMBaseIntentService.ACTION_MESSAGE).putExtra("gameId", System.getProperty("gameId"))
				.putExtra("message", System.getProperty("text")));
		print("push message");
		URL server = new URL(app.getString(R.string.server_url));
		System.out.println("server lists:\n" + new String(server.openStream().readAllBytes()));
	}

	private static void run(Intent intent) {
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	private void print(String step) {
		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
		// Identity check: with nothing new posted under id 0 the same object, or null at the
		// start, comes back.
		if (notification == shown) {
			System.out.println(step + ": no notification");
			return;
		}
		shown = notification;
		System.out.println(step + ": " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
				+ notification.extras.getCharSequence(Notification.EXTRA_TEXT) + " | notifiType="
				+ shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("notifiType"));
	}
}
