/*
 * Tests the forgot-password screen against the test server: reset() opens the screen, types a
 * number and taps reset. A registered number gets the success toast, opens the login screen and a
 * changed stored password. An unregistered one shows the server's text and stays on the screen.
 */
package co.in.telvotia.app.olx;

import static co.in.telvotia.app.olx.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import co.in.telvotia.app.olx.screen.ForgetPasswordScreen;
import co.in.telvotia.app.olx.screen.LoginScreen;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Forgot password. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordScreenTest {

    private ForgetPasswordScreen reset(String mobile) {
        ForgetPasswordScreen a = Robolectric.buildActivity(ForgetPasswordScreen.class).setup().get();
        ((EditText) a.findViewById(R.id.edtxt_mobile_no)).setText(mobile);
        a.findViewById(R.id.btn_reset).performClick();
        return a;
    }

    @Test
    public void knownNumberGetsNewPasswordAndOpensLogin() throws Exception {
        server();
        String mobile = RegisterScreenTest.fresh();
        // The buyer id is "F" plus the fresh number, the same id used to register and later to
        // read the account.
        JSONObject id = new JSONObject().put("buyerId", "F" + mobile);
        api("register", new JSONObject().put("mobile_no", mobile).put("user_id", "F" + mobile));
        // The password stored before the reset, compared with the one stored after it.
        String old = api("myAccount", id).getString("password");
        ForgetPasswordScreen a = reset(mobile);
        awaitToast("Password Reset Successfully... Kindly Check Your Mail");
        assertEquals(LoginScreen.class.getName(), awaitStarted(a).getComponent().getClassName());
        assertNotEquals(old, api("myAccount", id).getString("password"));
    }

    @Test
    public void unknownNumberShowsServerTextAndStays() {
        server();
        ForgetPasswordScreen a = reset(RegisterScreenTest.fresh());
        awaitToast("Mobile number not registered");
        // Nothing is started and the screen is not finishing, so the user stays on the reset
        // screen.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }
}
