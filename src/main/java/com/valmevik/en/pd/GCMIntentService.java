/*
 * Handles GCM callbacks: registration and unregistration go to ServerUtilities, errors are only
 * logged, and pushed messages become notifications. A push goes through the Intent overload of
 * generateNotification, which filters by stored settings and the "gameId" extra before the String
 * overload builds and posts the notification. The deleted-messages callback calls the String
 * overload directly after checking only that notifications are not switched off. Both paths read
 * the "preferenceGcm" settings also used by ClaimAlarmReceiver and post under notification id 0.
 */
package com.valmevik.en.pd;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.mangolee.free.casino.game.slots.activity.MangoleeMainActivity;
import com.mangolee.free.casino.game.slots.utils.GoogleAnalyticsUtils;
import com.mangolee.free.casino.game.slots.utils.ServerUtilities;

public class GCMIntentService extends GCMBaseIntentService {
    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.e(TAG, "Device registered: regId = " + registrationId);
        ServerUtilities.register(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.e(TAG, "Device unregistered");
        // Tells the server only when GCMRegistrar records the device as registered there;
        // otherwise the callback is just logged.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            ServerUtilities.unregister(context, registrationId);
        } else {
            Log.e(TAG, "Ignoring unregister callback");
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.e(TAG, "Received message");
        generateNotification(context, intent);
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.e(TAG, "Received deleted messages notification");
        // This path skips the game-id check.
        if (context.getSharedPreferences("preferenceGcm", Activity.MODE_PRIVATE).getInt("preferenceGcmIsOpen", 1) != 0) {
            // The text embeds the reported count, so a total of 5 gives "From GCM: server deleted
            // 5 pending messages!".
            generateNotification(context, "From GCM: server deleted " + total + " pending messages!");
        }
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.e(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        Log.e(TAG, "Received recoverable error: " + errorId);
        // The base class result decides whether the GCM library retries the operation.
        return super.onRecoverableError(context, errorId);
    }


    /**
     * Posts the "message" extra only when the enabled setting is exactly 1 and the "gameId" extra
     * equals the stored "preferenceGameId", which defaults to "300002". A missing "gameId" becomes
     * "" and so matches only an empty stored id. A missing "message" posts empty text. Any
     * exception is logged and swallowed.
     */
    private static void generateNotification(Context context, Intent notiIntent) {
        try {
            SharedPreferences settings = context.getSharedPreferences("preferenceGcm", Activity.MODE_PRIVATE);
            int gcmIsOpen = settings.getInt("preferenceGcmIsOpen", 1);
            String gcmGameID = settings.getString("preferenceGameId", "300002");
            // A stored value such as 2 passes this check but fails the test below, so only 1 leads
            // to a notification.
            if (gcmIsOpen != 0) {
                String gameId = "";
                if (notiIntent.getStringExtra("gameId") != null) {
                    gameId = notiIntent.getStringExtra("gameId");
                }
                if (gameId.equals(gcmGameID)) {
                    String message="";
                    if (notiIntent.getStringExtra("message") != null) {
                        message = notiIntent.getStringExtra("message");
                    }
                    if (gcmIsOpen == 1) {
                        generateNotification(context, message);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "generateNotification():" + e.toString());
        }

    }

    private static void generateNotification(Context context, String message) {
    	// Resolved by name at runtime; getIdentifier returns 0 when no drawable named ic_launcher
    	// exists.
    	final int icon = context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());
        final long when = System.currentTimeMillis();
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification notification = new Notification(icon, message, when);
        String appInfoName = "";
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (final NameNotFoundException e) {
            applicationInfo = null;
        }
        if (packageManager != null) {
            appInfoName = (String) packageManager.getApplicationLabel(applicationInfo);
        }
        final String title;
        // The fixed title is used only when no label was obtained, keeping the title non-empty.
        if ("".equals(appInfoName)) {
            title = "Panda Slots";
        } else {
            title = appInfoName;
        }
        final Intent notificationIntent = new Intent(context, MangoleeMainActivity.class);
        notificationIntent.putExtra("notifiType", "server");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Request code 0 matches ClaimAlarmReceiver's, so with FLAG_UPDATE_CURRENT the shared
        // PendingIntent carries whichever notifiType was posted last, here "server".
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.setLatestEventInfo(context, title, message, pendingIntent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Id 0 replaces any claim or earlier server notification still showing.
        notificationManager.notify(0, notification);
        try {
			// Analytics is best-effort; a failure here cannot undo the notification already
			// posted.
			GoogleAnalyticsUtils.getEventTrack("notifi_show_server", "SHOW", "NOTIFICATION", 1L);
		} catch (Exception e) {
			// analytics failures are ignored
		}
    }


}
