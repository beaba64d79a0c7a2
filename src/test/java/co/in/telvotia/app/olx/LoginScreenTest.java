/*
 * Drives the login screen under Robolectric against the test server from TestSupport, typing a
 * user and password, clicking login, then checking toasts, stored preferences and which activity
 * starts next. open() calls server() and grants permissions before the activity is built, and
 * login() builds on open(). The one test that changes the server's app version relies on the
 * @After hook to put "1.0" back for the tests that follow.
 */
package co.in.telvotia.app.olx;

import static co.in.telvotia.app.olx.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import co.in.telvotia.app.olx.screen.*;
import co.in.telvotia.app.olx.utils.Preference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @After
    public void restoreVersion() {
        // Runs after every test, so the "2.0" set by otherServerVersionAsksForUpdate does not
        // reach later tests.
        server().setAppVersion("1.0");
    }

    private static LoginScreen open() {
        server();
        // Grants the three runtime permissions before the activity starts, so its setup runs as if
        // the user had already allowed them.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        return Robolectric.buildActivity(LoginScreen.class).setup().get();
    }

    private LoginScreen login(String user, String pass) {
        LoginScreen a = open();
        ((EditText) a.findViewById(R.id.edtxt_user_name)).setText(user);
        ((EditText) a.findViewById(R.id.edtxt_password)).setText(pass);
        // Each call builds a fresh activity, so two login() calls in one test never share typed
        // values or started intents.
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    @Test
    public void approvedBuyerLogsInWithDeviceTokenAndOpensHome() {
        // nanoTime makes the token unique per run, so the server's device id can only match if
        // this login sent it.
        String token = "tok" + System.nanoTime();
        Preference.setPrefString(app(), "device_token", token);
        LoginScreen a = login(MOBILE, PASSWORD);
        assertEquals(HomeScreen.class.getName(), awaitStarted(a).getComponent().getClassName());
        assertEquals(BUYER, Preference.getPrefString(app(), "user_id"));
        assertTrue(Preference.getPrefBoolean(app(), "is_login"));
        assertEquals(token, server().deviceIdOf(BUYER));
        // The preference file keeps no plain password, and the next start still logs in with it.
        for (Object v : app().getSharedPreferences("olx_preference", 0).getAll().values()) {
            assertFalse(String.valueOf(v).contains(PASSWORD));
        }
        // A new SplashScreen is built with nothing typed, so only what the login stored can route
        // it to HomeScreen.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(HomeScreen.class.getName(), awaitStarted(splash).getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAreRequired() {
        // A single space is treated as an empty user name, giving the same toast as an empty
        // field.
        LoginScreen a = login(" ", PASSWORD);
        assertEquals("Username is required.", ShadowToast.getTextOfLatestToast());
        a = login(MOBILE, "");
        assertEquals("Password is required.", ShadowToast.getTextOfLatestToast());
        // Only the second activity is checked, since each login() call builds its own.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void refusedAndUnapprovedBuyersStayWithServerMessage() {
        // The server's answer arrives asynchronously, so the test waits for its toast instead of
        // reading the latest one at once.
        LoginScreen a = login(MOBILE, "wrong");
        awaitToast("Invalid mobile number or password");
        assertNull(shadowOf(a).getNextStartedActivity());
        a = login("9123456780", "pass456");
        awaitToast("Your account is awaiting approval");
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(Preference.getPrefBoolean(app(), "is_login"));
    }

    @Test
    public void otherServerVersionAsksForUpdate() {
        server().setAppVersion("2.0");
        LoginScreen a = login(MOBILE, PASSWORD);
        // The dialog appears only after the server replies, so the test polls until the latest
        // dialog is an AlertDialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void linksOpenRegisterAndForgotPassword() {
        LoginScreen a = open();
        a.findViewById(R.id.txt_register).performClick();
        // getNextStartedActivity consumes the intent, so the second check sees only the start
        // caused by the forgot-password click.
        assertEquals(RegisterScreen.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.txt_password).performClick();
        assertEquals(ForgetPasswordScreen.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
