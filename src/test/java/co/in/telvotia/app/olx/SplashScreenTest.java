/*
 * Drives the launcher activity under Robolectric against the local auction server from
 * TestSupport, one test per path it can take after start-up: logged out, a successful re-login, a
 * refused or unapproved login, a differing server version, and no network. Each test stores
 * preferences before building the activity, because the activity reads them while it is being set
 * up, and then waits for the next started activity or dialog. The server is one instance shared by
 * every test in the JVM, so the @After hook puts its version back to 1.0 and a changed version
 * cannot leak into later tests.
 */
package co.in.telvotia.app.olx;

import static co.in.telvotia.app.olx.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import co.in.telvotia.app.olx.screen.HomeScreen;
import co.in.telvotia.app.olx.screen.LoginScreen;
import co.in.telvotia.app.olx.screen.SplashScreen;
import co.in.telvotia.app.olx.utils.Preference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @After
    public void restoreVersion() {
        server().setAppVersion("1.0");
    }

    @Test
    public void loggedOutOpensLoginAfterThreeSecondsAndSavesScreenMetrics() {
        // The server is started before the clock is read, so its first start-up is not counted in
        // the elapsed time checked below.
        server();
        long start = System.currentTimeMillis();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The screen width is already saved once setup returns, before the delay has passed.
        assertTrue(Preference.getPrefInt(app(), "screen_width") > 0);
        Intent next = awaitStarted(splash);
        // Real time from just before the build to the next start, so the check fails if the delay
        // is skipped.
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertEquals(LoginScreen.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedInReauthenticatesAndOpensHome() {
        loggedIn();
        // As an earlier version stored it, in plain text: it is still read, and stored again encrypted.
        Preference.setPrefString(app(), "password", PASSWORD);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(HomeScreen.class.getName(), awaitStarted(splash).getComponent().getClassName());
        // After the re-login, the stored value no longer holds the password in plain text.
        assertFalse(Preference.getPrefString(app(), "password").contains(PASSWORD));
        // A second launch shows that the value written in encrypted form still logs the buyer in.
        splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(HomeScreen.class.getName(), awaitStarted(splash).getComponent().getClassName());
    }

    @Test
    public void refusedOrUnapprovedBuyerIsLoggedOut() {
        loggedIn();
        // The password does not match the buyer's, so the server's authenticateUser reply is a
        // failure carrying the text checked below.
        Preference.setPrefSecret(app(), "password", "wrong");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(LoginScreen.class.getName(), awaitStarted(splash).getComponent().getClassName());
        assertEquals("Invalid user id or password", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(Preference.getPrefBoolean(app(), "is_login"));

        // A second buyer whose login should also end on the login screen with the flag cleared.
        Preference.setPrefBoolean(app(), "is_login", true);
        Preference.setPrefString(app(), "user_id", "B1002");
        Preference.setPrefSecret(app(), "password", "pass456");
        splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(LoginScreen.class.getName(), awaitStarted(splash).getComponent().getClassName());
        assertFalse(Preference.getPrefBoolean(app(), "is_login"));
    }

    @Test
    public void otherServerVersionAsksForUpdate() {
        loggedIn();
        // The login reply now carries a versionCode that differs from the 1.0 the other tests
        // expect.
        server().setAppVersion("2.0");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Null means the activity started nothing while the update dialog was shown.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void offlineShowsToastAndCloses() {
        loggedIn();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the toast and finish are checked right after setup, with no
        // waiting.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals("Login authentication failed, please check your internet connection and try again.",
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }
}
