/*
 * Receives Firebase Cloud Messaging pushes, turns each notification payload that has a non-empty
 * body into a system notification, and stores refreshed device tokens in preferences.
 * onMessageReceived pulls the title and body and passes them to sendNotification. sendNotification
 * picks the screen a tap opens from the saved "is_login" flag and posts with an id taken from a
 * static counter, so successive messages are added alongside earlier ones rather than replacing
 * them.
 */
package co.in.telvotia.app.olx.pushnotification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import co.in.telvotia.app.olx.R;
import co.in.telvotia.app.olx.screen.HomeScreen;
import co.in.telvotia.app.olx.screen.LoginScreen;
import co.in.telvotia.app.olx.utils.Preference;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class GcmNotificationService extends FirebaseMessagingService {

    protected NotificationManager notificationManager;
    /**
     * Shared by every instance in the process and post-incremented on each post: the first
     * notification uses id 1, the next 2, and so on.
     */
    public static int NOTIFICATION_ID = 1;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A data-only message has no notification payload, so getNotification() returns null; the
        // resulting NullPointerException, like one from a null body, is caught below and the
        // message posts nothing.
        try {
            String strTitle = remoteMessage.getNotification().getTitle();
            String strMsg = remoteMessage.getNotification().getBody();
            // Only a non-empty body posts a notification; a null title is still passed through.
            if (!strMsg.equalsIgnoreCase("")) {
                sendNotification(strTitle, strMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the device token that login and re-authentication send as deviceId.
     */
    @Override
    public void onNewToken(String token) {
        Preference.setPrefString(getApplicationContext(), "device_token", token);
    }

    private void sendNotification(String title, String strMsg) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent;
        // HomeScreen's logout sets "is_login" to false, so later taps open LoginScreen instead of
        // HomeScreen.
        if (Preference.getPrefBoolean(getApplicationContext(), "is_login")) {
            notificationIntent = new Intent(this, HomeScreen.class);
        } else {
            notificationIntent = new Intent(this, LoginScreen.class);
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // addParentStack inserts the parent activities the manifest declares for HomeScreen ahead
        // of the target, so Back from the opened screen walks that chain.
        stackBuilder.addParentStack(HomeScreen.class);
        stackBuilder.addNextIntent(notificationIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent; the intent carries no extras, so each tap behaves the same.
        PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        // Builds an android.resource URI from the package name and the raw resource id so the
        // notification plays the bundled sound.
        Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification);
        RingtoneManager.isDefault(soundUri);
        // setSmallIcon is called twice; the later call takes effect, and both pass the logo
        // drawable.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(title)
                .setSound(soundUri)
                .setSmallIcon(R.drawable.logo)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(strMsg))
                .setContentText(strMsg)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);


        notificationManager.notify(NOTIFICATION_ID++, mBuilder.build());

    }

    private int getNotificationIcon() {
        return R.drawable.logo;
    }
}
