/*
 * Each test starts logged in on HomeScreen and waits until the drawer list has six laid-out rows,
 * so getChildAt(0) to getChildAt(5) are the rows in order: live list, my bids, profile, support,
 * terms and logout.
 */
package co.in.telvotia.app.olx;

import static co.in.telvotia.app.olx.LiveEventsTest.text;
import static co.in.telvotia.app.olx.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import co.in.telvotia.app.olx.fragment.*;
import co.in.telvotia.app.olx.screen.*;
import co.in.telvotia.app.olx.utils.Preference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private HomeScreen home;
    private RecyclerView nav;

    @Before
    public void start() {
        loggedIn();
        home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        nav = home.findViewById(R.id.nav_view);
        awaitRows(nav, 6);
    }

    /**
     * Clicks a drawer row, waits until the frame container holds the expected fragment type, then
     * checks the toolbar title against the string resource.
     */
    private void tap(int row, Class<?> fragment, int title) {
        nav.getChildAt(row).performClick();
        await(() -> fragment.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.frame_container)));
        assertEquals(home.getString(title), text(home.findViewById(R.id.txt_toolbar_title)));
    }

    @Test
    public void drawerShowsSixRowsAndVersionName() {
        assertEquals(6, nav.getAdapter().getItemCount());
        assertEquals("Logout", text(nav.getChildAt(5).findViewById(R.id.menu_title)));
        // The drawer footer shows the version name.
        assertEquals("1.0", text(home.findViewById(R.id.txtVersionCode)));
    }

    @Test
    public void rowsSwapFragmentAndTitle() {
        // Ends back on row 0, which shows the live list can be brought back after switching away.
        tap(1, MyBidFragment.class, R.string.my_bidding);
        tap(2, MyProfileFragment.class, R.string.my_profile);
        tap(0, LiveEventsFragment.class, R.string.auction_list);
    }

    @Test
    public void supportCallsOnlyWithPermissionAndTermsOpensPage() {
        // Without CALL_PHONE the support row starts nothing. After the grant, the same click
        // starts an ACTION_CALL to the support number.
        nav.getChildAt(3).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        nav.getChildAt(3).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:5550100199", call.getAction() + " " + call.getDataString());
        nav.getChildAt(4).performClick();
        Intent terms = shadowOf(home).getNextStartedActivity();
        assertEquals(ReportWebview.class.getName(), terms.getComponent().getClassName());
        assertEquals("http://auction.example/terms/terms_condition.html", terms.getStringExtra("url"));
    }

    @Test
    public void logoutAsksThenClearsLoginAndOpensLogin() {
        // Logout first asks in an AlertDialog. The positive button finishes the screen, clears
        // is_login and starts LoginScreen.
        nav.getChildAt(5).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(home::isFinishing);
        assertFalse(Preference.getPrefBoolean(app(), "is_login"));
        assertEquals(LoginScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
