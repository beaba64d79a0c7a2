/*
 * Drives registration: form() fills four fields on a fresh RegisterScreen, and each test adds a
 * state and the terms tick before checking the server's answer. fresh() makes a mobile number, and
 * user ids are "U" plus it, so each run registers a new buyer. The refusal test fixes one cause at
 * a time, so each click must hit a different check. The last test runs the state picker,
 * SelectionScreen with flag 1, on its own.
 */
package co.in.telvotia.app.olx;

import static co.in.telvotia.app.olx.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import co.in.telvotia.app.olx.screen.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Registering, with the state picker (SelectionScreen flag 1). */
@RunWith(RobolectricTestRunner.class)
public class RegisterScreenTest {

    static String fresh() {
        // Keeps the last nine digits of nanoTime, zero-padded after a leading 9; e.g. a time
        // ending in 000123456 gives "9000123456".
        return String.format("9%09d", System.nanoTime() % 1000000000L);
    }

    private RegisterScreen form(String id, String mobile) {
        server();
        RegisterScreen a = Robolectric.buildActivity(RegisterScreen.class).setup().get();
        set(a, R.id.edtxt_user_id, id);
        set(a, R.id.edtxt_name, "Test Buyer");
        set(a, R.id.edtxt_mobile, mobile);
        set(a, R.id.edtxt_email, "test@example.com");
        return a;
    }

    private static void set(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void registersWithPickedStateAndOpensLogin() throws Exception {
        String mobile = fresh(), id = "U" + mobile;
        RegisterScreen a = form(id, mobile);
        a.findViewById(R.id.edtxt_state).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectionScreen.class.getName(), pick.getComponent().getClassName());
        assertEquals(1, pick.getIntExtra("flag", 0));
        // The picker is not run; a hand-made result carrying "Kerala" is delivered instead.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", "Kerala"));
        a.findViewById(R.id.chk_terms).performClick();
        a.findViewById(R.id.btn_register).performClick();
        awaitToast("Registered Successfully...");
        assertEquals(LoginScreen.class.getName(), awaitStarted(a).getComponent().getClassName());
        // The server must have stored the picked state as the account's location.
        JSONObject acc = api("myAccount", new JSONObject().put("buyerId", id));
        assertEquals(mobile, acc.getString("mobileNumber"));
        assertEquals("Kerala", acc.getString("location"));
    }

    @Test
    public void missingFieldUntickedTermsAndTakenMobileOrUserIdAreRefused() {
        // MOBILE belongs to the existing buyer, so once state and terms are set the server refuses
        // the mobile number.
        RegisterScreen a = form("U" + fresh(), MOBILE);
        a.findViewById(R.id.btn_register).performClick();
        awaitToast("All fields are mandatory");
        set(a, R.id.edtxt_state, "Kerala");
        a.findViewById(R.id.btn_register).performClick();
        awaitToast("kindly check Terms and conditions.");
        a.findViewById(R.id.chk_terms).performClick();
        a.findViewById(R.id.btn_register).performClick();
        awaitToast("Mobile number already registered");
        set(a, R.id.edtxt_user_id, BUYER);
        set(a, R.id.edtxt_mobile, fresh());
        // A fresh mobile with BUYER as user id leaves only the taken user id to refuse.
        a.findViewById(R.id.btn_register).performClick();
        awaitToast("User ID already registered");
        // None of the four refusals started another screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void statePickerListsFiltersAndReturnsTappedState() {
        Intent start = new Intent(app(), SelectionScreen.class).putExtra("flag", 1);
        SelectionScreen s = Robolectric.buildActivity(SelectionScreen.class, start).setup().get();
        RecyclerView list = s.findViewById(R.id.recycler_view);
        String[] states = s.getResources().getStringArray(R.array.india_states);
        // Unfiltered, the adapter holds every entry of the india_states array.
        assertEquals(states.length, list.getAdapter().getItemCount());
        awaitRows(list, 2);
        assertEquals(states[1], title(list, 1));
        set(s, R.id.edtxt_search, "NADU");
        // The rows change only on the UI thread, together with the refresh.
        sleep(300);
        // Right after the pause the adapter still counts every state; the filtered rows appear
        // only once the UI thread runs.
        assertEquals(states.length, list.getAdapter().getItemCount());
        await(() -> {
            awaitRows(list, 1);
            // The test expects exactly one state, Tamil Nadu, to match "NADU".
            return list.getChildCount() == 1 && title(list, 0).equals("Tamil Nadu");
        });
        list.getChildAt(0).performClick();
        // Tapping a row returns RESULT_OK with the row's title under "result" and finishes the
        // picker.
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertEquals("Tamil Nadu", shadowOf(s).getResultIntent().getStringExtra("result"));
        assertTrue(s.isFinishing());
    }

    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.list_title)).getText().toString();
    }
}
