/*
 * Covers the buying preference dialog opened from the profile section: its pickers start
 * MultiSelectionScreen with a flag and the current value, the picked values come back and label
 * the field, and Apply and Reset write to the server. prefs() reads the stored values back through
 * myAccount as one "|"-joined string. home and dialog are shared by the helpers; openDialog()
 * re-enters the profile each time and waits for a new MyProfileFragment before opening the dialog.
 * ListView rows exist only after layout, so rows() forces a measure and layout at a fixed size
 * before reading them.
 */
package co.in.telvotia.app.olx;

import static co.in.telvotia.app.olx.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.in.telvotia.app.olx.fragment.MyProfileFragment;
import co.in.telvotia.app.olx.screen.HomeScreen;
import co.in.telvotia.app.olx.screen.MultiSelectionScreen;
import co.in.telvotia.app.olx.screen.SelectionScreen;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Buying preferences dialog, its multi-selection lists, Apply and Reset. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private HomeScreen home;
    private Dialog dialog;
    /**
     * These four boxes are ticked together before Apply, must read as checked after reopening, and
     * clear after Reset.
     */
    private static final int[] BOXES = {R.id.chbox_below_50, R.id.chbox_50_to_100, R.id.chbox_owner_three, R.id.chbox_age_one};

    @Test
    public void pickListsApplyReopenAndReset() throws Exception {
        String id = loggedInAsNewBuyer(new JSONObject());
        home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        openDialog();
        assertEquals("Select Auction Location", text(R.id.txt_auction_location));
        int[] taps = {R.id.txt_make, R.id.txt_reg_location, R.id.txt_auction_location};
        Intent pick = null;
        for (int k = 0; k < 3; k++) {
            dialog.findViewById(taps[k]).performClick();
            pick = shadowOf(home).getNextStartedActivity();
            // Make, registration location and auction location open the picker with flags 2, 4 and
            // 3; the value extra is empty, as nothing has been chosen yet.
            assertEquals(MultiSelectionScreen.class.getName() + "|" + new int[]{2, 4, 3}[k] + "|",
                    pick.getComponent().getClassName() + "|" + pick.getIntExtra("flag", 0) + "|" + pick.getStringExtra("value"));
        }

        // The picker is built separately with the preset value "'CHENNAI'", which must show
        // Chennai ticked.
        MultiSelectionScreen m = Robolectric.buildActivity(MultiSelectionScreen.class,
                new Intent(app(), MultiSelectionScreen.class).putExtra("flag", 3).putExtra("value", "'CHENNAI'")).setup().get();
        ListView list = m.findViewById(R.id.list_view);
        // rows() prefixes "+" to each ticked row.
        assertEquals(List.of("+Chennai", "Bengaluru", "Mumbai", "Delhi", "Hyderabad", "Pune", "Kolkata"), rows(list, 7));
        ((EditText) m.findViewById(R.id.edtxt_search)).setText("MU");
        // Typing "MU" leaves only Mumbai, so the filter ignores case.
        assertEquals(List.of("Mumbai"), rows(list, 1));
        row(list, "Mumbai").performClick();
        ((EditText) m.findViewById(R.id.edtxt_search)).setText("");
        // The tick made while filtered survives clearing the search.
        assertEquals(List.of("+Chennai", "Bengaluru", "+Mumbai", "Delhi", "Hyderabad", "Pune", "Kolkata"), rows(list, 7));
        m.findViewById(R.id.txt_done).performClick();
        Intent result = shadowOf(m).getResultIntent();
        // The result joins quoted upper-case names with commas in list order, with count 2.
        assertEquals("'CHENNAI','MUMBAI'|2", result.getStringExtra("result") + "|" + result.getIntExtra("count", 0));
        // pick still holds the last intent of the loop, the auction-location one, so the result
        // goes to that field.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals("2 Items Selected", text(R.id.txt_auction_location));

        for (int b : BOXES) dialog.findViewById(b).performClick();
        dialog.findViewById(R.id.btn_apply).performClick();
        awaitToast("Preferences updated successfully");
        // Ticking the four boxes and the two locations stores these strings; make, never picked,
        // stays "NA".
        assertEquals("1,2|3,4,5,6|0,1,2,3,4|'CHENNAI','MUMBAI'|NA", prefs(id));

        openDialog();
        assertEquals("2 Items Selected", text(R.id.txt_auction_location));
        for (int b : BOXES) assertTrue(((CheckBox) dialog.findViewById(b)).isChecked());
        dialog.findViewById(R.id.txt_auction_location).performClick();
        // Reopening passes the stored selection back to the picker as its preset value.
        assertEquals("'CHENNAI','MUMBAI'", shadowOf(home).getNextStartedActivity().getStringExtra("value"));
        // Clears earlier toasts, so the text left by the first Apply cannot satisfy the next wait.
        ShadowToast.reset();
        dialog.findViewById(R.id.btn_apply).performClick();
        awaitToast("Preferences updated successfully");
        // Applying unchanged values stores the same strings again.
        assertEquals("1,2|3,4,5,6|0,1,2,3,4|'CHENNAI','MUMBAI'|NA", prefs(id));

        openDialog();
        dialog.findViewById(R.id.btn_reset).performClick();
        awaitToast("Preferences reset successfully");
        // Reset stores "0" for the three number lists and "NA" for location and make.
        assertEquals("0|0|0|NA|NA", prefs(id));
        assertEquals("Select Auction Location", text(R.id.txt_auction_location));
        for (int b : BOXES) assertTrue(!((CheckBox) dialog.findViewById(b)).isChecked());
    }

    @Test
    public void pickersWithoutAListTakeTyping() {
        server();
        // With no active network the pickers get no list; typing into the search must then leave
        // both adapters null.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MultiSelectionScreen m = Robolectric.buildActivity(MultiSelectionScreen.class,
                new Intent(app(), MultiSelectionScreen.class).putExtra("flag", 3).putExtra("value", "")).setup().get();
        ((EditText) m.findViewById(R.id.edtxt_search)).setText("MU");
        assertNull(((ListView) m.findViewById(R.id.list_view)).getAdapter());
        SelectionScreen s = Robolectric.buildActivity(SelectionScreen.class,
                new Intent(app(), SelectionScreen.class).putExtra("flag", 5)).setup().get();
        ((EditText) s.findViewById(R.id.edtxt_search)).setText("MU");
        assertNull(((RecyclerView) s.findViewById(R.id.recycler_view)).getAdapter());
    }

    private void openDialog() {
        // The current fragment is kept, so the wait needs a different MyProfileFragment and not
        // the one from the previous open.
        Object before = home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        RecyclerView nav = home.findViewById(R.id.nav_view);
        awaitRows(nav, 6);
        nav.getChildAt(2).performClick();
        await(() -> {
            Object f = home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            return f != before && f instanceof MyProfileFragment && ((TextView) ((MyProfileFragment) f).getView()
                    .findViewById(R.id.txt_price_limit)).length() > 0;
        });
        // The latest dialog after this click is taken as the preference dialog.
        home.findViewById(R.id.layout_preference).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    private String text(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String prefs(String id) throws Exception {
        JSONObject a = api("myAccount", new JSONObject().put("buyerId", id));
        return a.getString("prefkilometers") + "|" + a.getString("prefOwners") + "|" + a.getString("vehicle_age")
                + "|" + a.getString("prefLocation") + "|" + a.getString("prefmake");
    }

    private static List<String> rows(ListView list, int n) {
        // ListView creates child rows only during layout, so each poll forces one and waits for n
        // children.
        await(() -> layout(list) == n);
        layout(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            View row = list.getChildAt(i);
            out.add((((CheckBox) row.findViewById(R.id.chk_box)).isChecked() ? "+" : "")
                    + ((TextView) row.findViewById(R.id.list_title)).getText());
        }
        return out;
    }

    private static int layout(ListView list) {
        // An exact 1080 by 4000 size makes the layout independent of any window, so all rows the
        // test expects can be children at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildCount();
    }

    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.list_title)).getText().toString())) return row;
        }
        throw new AssertionError(title);
    }
}
