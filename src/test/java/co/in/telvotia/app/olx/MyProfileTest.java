/*
 * Checks the My Profile section of HomeScreen against the server's myAccount answer, its logout
 * confirmation and the edit flow. open() enters the section through the drawer's third entry and
 * waits until the limit text is filled, and text() reads from the home it stores, so open() comes
 * first. The edit test clears five fields and presses update once per field, filling one after
 * each refusal, which only passes if the screen checks the fields in that same order. The location
 * is filled through SelectionScreen, whose result is handed back to home by hand.
 */
package co.in.telvotia.app.olx;

import static co.in.telvotia.app.olx.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.in.telvotia.app.olx.screen.HomeScreen;
import co.in.telvotia.app.olx.screen.SelectionScreen;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My Profile shows the account, edits it with required fields and a picked location. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {
    private HomeScreen home;

    @Test
    public void showsAccountAndLogoutAsks() throws Exception {
        loggedIn();
        JSONObject acc = api("myAccount", new JSONObject().put("buyerId", BUYER));
        open();
        // The limit uses comma grouping, e.g. 250000 is shown as "Available Limit ₹ 250,000".
        assertEquals("Available Limit ₹ " + String.format(Locale.US, "%,d", acc.getInt("availableLimit")),
                text(R.id.txt_price_limit));
        // Joining six values with "|" compares them in one assertion, and a failure shows every
        // value side by side.
        assertEquals(acc.getInt("quotedVehicle") + "|" + acc.getInt("vehicleWon") + "|" + acc.getString("location")
                        + "|" + MOBILE + "|" + acc.getString("emailId") + "|" + acc.getString("firstName"),
                text(R.id.txt_quote) + "|" + text(R.id.txt_won) + "|" + text(R.id.txt_location) + "|"
                        + text(R.id.txt_phone) + "|" + text(R.id.txt_mail) + "|" + text(R.id.txt_user_name));
        // A limit above 1000 ensures the grouped format contains at least one comma, and three
        // quotes make the count non-trivial.
        assertTrue(acc.getInt("availableLimit") > 1000 && acc.getInt("quotedVehicle") >= 3);
        home.findViewById(R.id.btn_logout).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the dialog's message is checked, for the word "logout"; none of its buttons is
        // pressed.
        assertTrue(d.isShowing() && ((TextView) d.findViewById(android.R.id.message)).getText().toString().contains("logout"));
    }

    @Test
    public void editChecksRequiredFieldsPicksLocationAndUpdates() throws Exception {
        // A fresh buyer is edited, so the shared BUYER account keeps the values the other tests
        // expect.
        String id = loggedInAsNewBuyer(new JSONObject().put("user_name", "Asha").put("state", "").put("emailId", ""));
        open();
        await(() -> "Asha".equals(text(R.id.txt_user_name)));
        EditText pw = home.findViewById(R.id.txt_password);
        // The edit icon is tapped first; the eye then switches the password between visible and
        // hidden input types.
        home.findViewById(R.id.img_edit).performClick();
        home.findViewById(R.id.img_eye).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT, pw.getInputType());
        home.findViewById(R.id.img_eye).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT, pw.getInputType());

        int[] ids = {R.id.edtxt_name, R.id.txt_location, R.id.txt_password, R.id.txt_tax, R.id.txt_mail};
        String[] names = {"Name", "Location", "Password", "Pan number", "Email address"};
        // null marks Location, which is set through the picker instead of typed text.
        String[] values = {"Asha Rao", null, "pw" + id, "ABCPR1234Q", id + "@example.com"};
        for (int i : ids) ((TextView) home.findViewById(i)).setText("");
        // Trace: with all fields blank the first click gives "Name is required." and Name is
        // filled; the next click gives "Location is required." and so on through Email.
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(R.id.btn_update).performClick();
            assertEquals(names[i] + " is required.", ShadowToast.getTextOfLatestToast());
            if (values[i] != null) ((TextView) home.findViewById(ids[i])).setText(values[i]);
            else pickLocation("Mumbai");
        }
        home.findViewById(R.id.btn_update).performClick();
        awaitToast("Profile updated successfully");
        // A successful update hides the update button.
        assertEquals(View.GONE, home.findViewById(R.id.btn_update).getVisibility());
        JSONObject acc = api("myAccount", new JSONObject().put("buyerId", id));
        // The server's copy must hold every edited value, the password included.
        assertEquals("Asha Rao|Mumbai|ABCPR1234Q|" + id + "@example.com|pw" + id, acc.getString("firstName") + "|"
                + acc.getString("location") + "|" + acc.getString("panNumber") + "|" + acc.getString("emailId")
                + "|" + acc.getString("password"));
    }

    private void pickLocation(String place) {
        home.findViewById(R.id.txt_location).performClick();
        Intent i = shadowOf(home).getNextStartedActivity();
        // Appending the flag extra to the class name checks in one assertion that SelectionScreen
        // opens with flag 5.
        assertEquals(SelectionScreen.class.getName() + 5, i.getComponent().getClassName() + i.getIntExtra("flag", 0));
        SelectionScreen s = Robolectric.buildActivity(SelectionScreen.class, i).setup().get();
        RecyclerView list = s.findViewById(R.id.recycler_view);
        awaitRows(list, 7);
        for (int k = 0; k < list.getChildCount(); k++) {
            TextView t = list.getChildAt(k).findViewById(R.id.list_title);
            if (place.equals(t.getText().toString())) list.getChildAt(k).performClick();
        }
        // A tapped row finishes the picker; its result intent is then delivered to home by hand
        // through receiveResult.
        assertTrue(s.isFinishing());
        shadowOf(home).receiveResult(i, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        assertEquals(place, text(R.id.txt_location));
    }

    private void open() {
        home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        RecyclerView nav = home.findViewById(R.id.nav_view);
        awaitRows(nav, 6);
        nav.getChildAt(2).performClick();
        // The limit text filling in marks the account data as loaded, so the checks that follow do
        // not read blank fields.
        await(() -> home.findViewById(R.id.txt_price_limit) != null && !text(R.id.txt_price_limit).isEmpty());
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
