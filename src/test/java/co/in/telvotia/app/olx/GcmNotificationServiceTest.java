/*
 * Feeds built push messages to GcmNotificationService and reads the posted notifications from the
 * shadow NotificationManager. The first test checks title, body and which screen a tap opens,
 * depending on the stored login flag. The second hands the service a new token, logs in through
 * the login screen and checks that the server stored that token for the buyer.
 */
package co.in.telvotia.app.olx;

import static co.in.telvotia.app.olx.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import co.in.telvotia.app.olx.pushnotification.GcmNotificationService;
import co.in.telvotia.app.olx.screen.HomeScreen;
import co.in.telvotia.app.olx.screen.LoginScreen;
import co.in.telvotia.app.olx.utils.Preference;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Push messages become notifications; the token goes out with the next login. */
@RunWith(RobolectricTestRunner.class)
public class GcmNotificationServiceTest {

    /**
     * Builds a RemoteMessage straight from a Bundle, using the gcm.n.* keys that hold the
     * notification title and body.
     */
    private static RemoteMessage message(String title, String body) {
        Bundle b = new Bundle();
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", title);
        b.putString("gcm.n.body", body);
        return new RemoteMessage(b);
    }

    @Test
    public void bodyPostsNotificationOpeningHomeOrLoginAndEmptyBodyNothing() {
        GcmNotificationService service = Robolectric.setupService(GcmNotificationService.class);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        String[] screens = {HomeScreen.class.getName(), LoginScreen.class.getName()};
        // Round 0 is logged in and must open HomeScreen; round 1 is logged out and must open
        // LoginScreen. Each message adds one notification, so the counts are 1 and then 2.
        for (int i = 0; i < 2; i++) {
            Preference.setPrefBoolean(app(), "is_login", i == 0);
            service.onMessageReceived(message("Outbid " + i, "AL101 has a higher bid"));
            assertEquals(i + 1, shadowOf(nm).size());
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                // Only the notification with this round's title is checked. Its screen slot is
                // then set to null, so assertNull proves exactly this title was found.
                if (!("Outbid " + i).equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())) continue;
                assertEquals("AL101 has a higher bid", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
                // The screen a tap opens is the last intent in the content intent's saved stack.
                Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
                assertEquals(screens[i], stack[stack.length - 1].getComponent().getClassName());
                screens[i] = null;
            }
            assertNull(screens[i]);
        }
        // An empty body, and a message with no notification fields at all, post nothing, so the
        // count stays at 2.
        service.onMessageReceived(message("Silent", ""));
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        assertEquals(2, shadowOf(nm).size());
    }

    @Test
    public void newTokenIsSentWithNextLogin() {
        server();
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        // nanoTime makes the token unique, so a token left by an earlier test cannot match.
        String token = "tok-" + System.nanoTime();
        Robolectric.setupService(GcmNotificationService.class).onNewToken(token);
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        ((EditText) login.findViewById(R.id.edtxt_user_name)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.edtxt_password)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(HomeScreen.class.getName(), awaitStarted(login).getComponent().getClassName());
        // The token from onNewToken reaches the server as BUYER's device id only through the login
        // that follows.
        assertEquals(token, server().deviceIdOf(BUYER));
    }
}
