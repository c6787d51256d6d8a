/*
 * Robolectric tests that drive the app as its host would: they launch MangoleeMainActivity, fire
 * the alarm it schedules, and hand intents straight to GCMIntentService. They then read back the
 * notification with id 0, the started services, the log and the registration flag. The
 * registration test runs against a local AppServer on the port of server_url, which is stopped
 * after each test.
 */
package com.valmevik.en.pd;

import static com.google.android.gcm.GCMBaseIntentService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import appserver.AppServer;
import com.google.android.gcm.GCMRegistrar;
import com.mangolee.free.casino.game.slots.activity.MangoleeMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private AppServer server;

	@After
	public void stopServer() {
		// Only the registration test starts a server, so the other tests pass through here;
		// stop(0) closes it at once so the next test can bind the same port.
		if (server != null) {
			server.server.stop(0);
		}
	}

	private Notification shown() {
		// Gives null when no notification with id 0 was posted, which the tests that expect
		// nothing rely on.
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
	}

	/** Launches the app and fires the daily alarm it sets. */
	private Notification startAndFireClaimAlarm() throws Exception {
		Robolectric.buildActivity(MangoleeMainActivity.class).setup();
		// The alarm set in onCreate is the one scheduled, and its daily interval is checked before
		// it is fired.
		ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		alarm.operation.send();
		// The broadcast is queued on the main looper; idling it runs ClaimAlarmReceiver before the
		// notification is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shown();
	}

	/** Runs GCMIntentService on the intent as the host would. */
	private Notification deliver(Intent intent) {
		// handleIntent runs onHandleIntent on this thread, so whatever the service posts exists as
		// soon as the call returns.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
		return shown();
	}

	private Notification push(String gameId) {
		return deliver(new Intent(ACTION_MESSAGE).putExtra("gameId", gameId).putExtra("message", "Spin now"));
	}

	private static void assertShown(Notification notification, String title, String notifiType) {
		assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE));
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MangoleeMainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(notifiType, tap.getStringExtra("notifiType"));
	}

	@Test
	public void startSchedulesTheClaimAlarmThatPostsAClaimNotification() throws Exception {
		Notification notification = startAndFireClaimAlarm();
		assertShown(notification, "Panda Slots", "claim");
		assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("coins"));
	}

	@Test
	public void pushMessageForTheStoredGameBecomesAServerNotification() {
		Notification notification = push("300002");
		assertShown(notification, app.getString(R.string.app_name), "server");
		assertEquals("Spin now", notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void nothingIsPostedForAnotherGameOrWhenNotificationsAreOff() throws Exception {
		// Only the stored game id, 300002 in the test above, gives a notification; 300001 gives
		// none.
		assertNull(push("300001"));
		// Writing 0 to preferenceGcmIsOpen switches notifications off, after which both the
		// matching push and the claim alarm post nothing.
		app.getSharedPreferences("preferenceGcm", 0).edit().putInt("preferenceGcmIsOpen", 0).commit();
		assertNull(push("300002"));
		assertNull(startAndFireClaimAlarm());
	}

	@Test
	public void deletedMessagesBecomeANotification() {
		// The stub's dispatch checks EXTRA_TOTAL_DELETED before the action, so even an
		// ACTION_MESSAGE intent counts as deleted messages here.
		Notification notification = deliver(new Intent(ACTION_MESSAGE).putExtra(EXTRA_TOTAL_DELETED, 3));
		assertEquals("From GCM: server deleted 3 pending messages!", notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void recoverableErrorRetriesRegistrationAndPlainErrorIsOnlyLogged() {
		assertNull(deliver(new Intent(ACTION_REGISTRATION).putExtra(EXTRA_ERROR, ERROR_SERVICE_NOT_AVAILABLE)));
		// SERVICE_NOT_AVAILABLE posts nothing but registers again, which shows as a started
		// service.
		assertNotNull(shadowOf(app).getNextStartedService());

		assertNull(deliver(new Intent(ACTION_REGISTRATION).putExtra(EXTRA_ERROR, "ACCOUNT_MISSING")));
		assertEquals("Received error: ACCOUNT_MISSING", ShadowLog.getLogsForTag("GCMIntentService").get(1).msg);
		// getNextStartedService already took the retry above, so null here means the plain error
		// started nothing new.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void startRegistersWithTheServerAndUnregistrationForgetsTheId() throws Exception {
		// The server binds the port named in server_url so that ServerUtilities reaches it.
		server = new AppServer(Uri.parse(app.getString(R.string.server_url)).getPort());
		Robolectric.buildActivity(MangoleeMainActivity.class).setup();
		// The stub GCMRegistrar answers a registration with startService carrying the new id, so
		// the test takes that intent and delivers it by hand.
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		deliver(registration);
		String id = registration.getStringExtra(EXTRA_REGISTRATION_ID);
		assertTrue(server.ids.contains(id));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));

		deliver(new Intent(ACTION_REGISTRATION).putExtra(EXTRA_UNREGISTERED, id));
		assertFalse(server.ids.contains(id));
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		// Not registered now: the next unregistration is not sent.
		server.ids.add(id);
		deliver(new Intent(ACTION_REGISTRATION).putExtra(EXTRA_UNREGISTERED, id));
		assertTrue(server.ids.contains(id));
	}

	@Test
	public void registrationWithNoServerLeavesTheAppUnregistered() {
		// Nothing listens on server_url in this test, so the POST fails and the flag stays false.
		deliver(new Intent(ACTION_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, "device-1"));
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
	}
}
