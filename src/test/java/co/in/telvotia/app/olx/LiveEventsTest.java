/*
 * Tests the live auction list on HomeScreen against the test server. It also holds the static
 * helpers BiddingTest and HomeScreenTest import: open builds a logged-in HomeScreen, rows waits
 * for the list, row finds a row by auction id, room and outbid read and change a vehicle's bidding
 * on the server, and field reads private fields.
 */
package co.in.telvotia.app.olx;

import static co.in.telvotia.app.olx.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import co.in.telvotia.app.olx.adapter.LiveBidAdapter;
import co.in.telvotia.app.olx.fragment.LiveEventsFragment;
import co.in.telvotia.app.olx.screen.*;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Set;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The live auction list, its poll, search, refresh and report / photo taps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class LiveEventsTest {

    /**
     * Returns the controller rather than the activity, so callers can drive pause, stop and
     * destroy.
     */
    static ActivityController<HomeScreen> open() {
        loggedIn();
        return Robolectric.buildActivity(HomeScreen.class).setup();
    }

    /**
     * The list view may not exist right after setup, so the helper waits for it before waiting for
     * five laid-out rows.
     */
    static RecyclerView rows(HomeScreen h) {
        await(() -> h.findViewById(R.id.recycler_view) != null);
        RecyclerView rv = h.findViewById(R.id.recycler_view);
        awaitRows(rv, 5);
        return rv;
    }

    /**
     * Looks only at children that are laid out, matched on the holder's uniqueAuctionId. An id not
     * found throws an AssertionError carrying that id.
     */
    static LiveBidAdapter.ViewHolder row(RecyclerView rv, String id) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            LiveBidAdapter.ViewHolder h = (LiveBidAdapter.ViewHolder) rv.getChildViewHolder(rv.getChildAt(i));
            if (id.equals(h.uniqueAuctionId)) return h;
        }
        throw new AssertionError(id);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * US grouping, as the screen shows amounts, so 154000 becomes "154,000".
     */
    static String money(int n) {
        return String.format(Locale.US, "%,d", n);
    }

    static JSONObject room(String id) throws Exception {
        return api("regularVechicleRoom", new JSONObject().put("auctionlistid", id));
    }

    /**
     * Bids the current quote plus one increment as buyer B1003 with bidType "abso", fails unless
     * the server says "Success", and returns the new quote. For example, a quote of 50000 with an
     * increment of 1000 bids 51000.
     */
    static int outbid(String id) throws Exception {
        JSONObject r = room(id);
        int q = r.getInt("currentQuote") + r.getInt("incrementPrice");
        assertEquals("Success", api("regularBidding", new JSONObject().put("buyerId", "B1003")
                .put("auctionlistid", id).put("bidType", "abso").put("buyerBidAmount", q)).getString("status"));
        return q;
    }

    /**
     * getDeclaredField looks only at the object's own class, so a field declared in a superclass
     * throws NoSuchFieldException.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void homeStartsOnServerRowsWithTickingCountdown() throws Exception {
        HomeScreen h = open().get();
        assertTrue(h.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof LiveEventsFragment);
        RecyclerView rv = rows(h);
        assertEquals(5, rv.getAdapter().getItemCount());
        LiveBidAdapter.ViewHolder a = row(rv, "AL101"), b = row(rv, "AL102");
        // AL101 is the buyer's winning row, so it shows "Winning" and the buyer's own bid. AL102
        // shows the current bid and the dislike icon.
        assertEquals("Maruti Suzuki Swift|2016|45,000|Petrol|1st Owner|Winning|My Bid : ₹ 154,000",
                String.join("|", text(a.tvMakeModel), text(a.tvYear), text(a.tvKM), text(a.tvFuelType),
                        text(a.tvNoOwners), text(a.tvCurrentQut), text(a.txtYourBid)));
        assertEquals(R.drawable.ic_like, shadowOf(a.img_like.getDrawable()).getCreatedFromResId());
        assertEquals("Current Bid : ₹ " + money(room("AL102").getInt("currentQuote")), text(b.tvCurrentQut));
        assertEquals(R.drawable.ic_dislike, shadowOf(b.img_like.getDrawable()).getCreatedFromResId());
        // Captures the countdown text and waits for it to change, which shows the timer is
        // ticking.
        String left = text(a.itemView.findViewById(R.id.tvTimeRemaining));
        await(() -> !left.equals(text(a.itemView.findViewById(R.id.tvTimeRemaining))));
    }

    @Test
    public void searchFiltersRows() {
        HomeScreen h = open().get();
        RecyclerView rv = rows(h);
        ((EditText) h.findViewById(R.id.edtxt_search)).setText("scorpio");
        // The rows change only on the UI thread, together with the refresh.
        sleep(300);
        // Right after setText the count is still five, so the filter is not applied while setText
        // runs.
        assertEquals(5, rv.getAdapter().getItemCount());
        await(() -> rv.getAdapter().getItemCount() == 1);
        awaitRows(rv, 1);
        assertEquals("Mahindra Scorpio", text(row(rv, "AL104").tvMakeModel));
    }

    @Test
    public void withoutAutomaticTimeSettingsPromptShowsInsteadOfList() {
        loggedIn();
        // With automatic time off, a settings dialog replaces the list, which stays empty. Its OK
        // button opens the date settings.
        autoTime(false);
        HomeScreen h = Robolectric.buildActivity(HomeScreen.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(h.getString(R.string.settings), text(d.findViewById(R.id.txt_title)));
        assertEquals(0, ((RecyclerView) h.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        d.findViewById(R.id.txt_ok).performClick();
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(h).getNextStartedActivity().getAction());
    }

    @Test
    public void pollShowsOtherBuyersBidAndPullToRefreshReloads() throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<HomeScreen> c = open();
        HomeScreen h = c.get();
        RecyclerView rv = rows(h);
        // Another buyer's bid must reach AL104's row through the poll alone.
        int q = outbid("AL104");
        await(() -> text(row(rv, "AL104").tvCurrentQut).equals("Current Bid : ₹ " + money(q)));
        Object old = rv.getAdapter();
        ((SwipeRefreshLayout.OnRefreshListener) field(h.findViewById(R.id.swipeRefreshLayout), "mListener")).onRefresh();
        await(() -> rv.getAdapter() != old);
        awaitRows(rv, 5);
        // The replaced list's countdown timer has ended; once the screen is closed, none is left.
        c.pause().stop().destroy();
        // java.util.Timer threads are named "Timer-" by default, so no new one may remain after
        // destroy.
        await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("Timer-") && !before.contains(t)));
    }


    @Test
    public void rowOpensReportAndThumbnailOpensPhotosUnlessNA() {
        HomeScreen h = open().get();
        RecyclerView rv = rows(h);
        // A row tap opens its report page and a thumbnail tap opens its photos. For AL105, neither
        // tap starts anything.
        row(rv, "AL101").itemView.performClick();
        Intent i = shadowOf(h).getNextStartedActivity();
        assertEquals(ReportWebview.class.getName(), i.getComponent().getClassName());
        assertEquals(BASE + "/report/AL101", i.getStringExtra("url"));
        row(rv, "AL101").imgVehicle.performClick();
        i = shadowOf(h).getNextStartedActivity();
        assertEquals(ImageSlider.class.getName(), i.getComponent().getClassName());
        assertEquals(BASE + "/images/AL101", i.getStringExtra("url"));
        row(rv, "AL105").itemView.performClick();
        row(rv, "AL105").imgVehicle.performClick();
        assertNull(shadowOf(h).getNextStartedActivity());
    }
}
