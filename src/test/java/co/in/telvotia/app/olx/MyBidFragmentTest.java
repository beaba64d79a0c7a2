/*
 * Checks the My Bidding section of HomeScreen by first building the expected rows from the
 * server's myBidding answer, then comparing them with what the All, Won and Lost pages show. Each
 * row is reduced to "W " or "L " plus the make, after its quote text and colour have been checked
 * against the won or lost case. open() reaches the fragment through the drawer's second entry and
 * stores the activity in home, which rows() and the image check read, so it must run first. page()
 * finds a tab's list among the child fragments. The refresh test forces a network failure through
 * a proxy setting and restores it afterwards.
 */
package co.in.telvotia.app.olx;

import static co.in.telvotia.app.olx.LiveEventsTest.field;
import static co.in.telvotia.app.olx.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.in.telvotia.app.olx.fragment.AllBidVehicleFragment;
import co.in.telvotia.app.olx.fragment.LostBidsFragment;
import co.in.telvotia.app.olx.fragment.MyBidFragment;
import co.in.telvotia.app.olx.fragment.WonBidsFragment;
import co.in.telvotia.app.olx.screen.HomeScreen;
import co.in.telvotia.app.olx.screen.ImageSlider;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My Bidding tabs over the pager, with search. */
@RunWith(RobolectricTestRunner.class)
public class MyBidFragmentTest {
    /**
     * Set by open(); rows() uses it as the context for looking up colours.
     */
    private HomeScreen home;

    @Test
    public void tabsAndPagerSplitBidsByStatusAndSearchFilters() throws Exception {
        loggedIn();
        // The expected rows come from the same API call the screen makes, so no bid list is
        // written into the test.
        JSONArray bids = api("myBidding", new JSONObject().put("buyerId", BUYER)).getJSONArray("regularBidDetails");
        List<String> all = new ArrayList<>(), won = new ArrayList<>(), lost = new ArrayList<>();
        for (int i = 0; i < bids.length(); i++) {
            JSONObject b = bids.getJSONObject(i);
            // Only the exact value "Win" counts as won; any other winStatus is sorted into lost.
            boolean w = "Win".equals(b.getString("winStatus"));
            all.add((w ? "W " : "L ") + b.getString("makeAndModel"));
            (w ? won : lost).add(all.get(i));
        }
        // Needs the won Honda City and at least three bids, so the search and the tab split each
        // have rows to act on.
        assertTrue(all.contains("W Honda City") && all.size() >= 3);
        MyBidFragment f = open();

        RecyclerView allList = page(f, AllBidVehicleFragment.class);
        assertEquals(all, rows(allList, all.size()));
        // The search box is found two ancestors up from the list, in the view that holds the
        // SwipeRefreshLayout around it.
        EditText search = ((View) allList.getParent().getParent()).findViewById(R.id.edtxt_search);
        search.setText("CITY");
        // The rows change only on the UI thread, together with the refresh.
        sleep(300);
        // Right after the pause the adapter still reports every bid; the filtered count shows up
        // only once the UI thread runs, which rows() then waits for.
        assertEquals(all.size(), allList.getAdapter().getItemCount());
        assertEquals(List.of("W Honda City"), rows(allList, 1));
        allList.getChildAt(0).findViewById(R.id.img_vehicle).performClick();
        Intent photos = shadowOf(home).getNextStartedActivity();
        // Joining class name and url extra checks in one assertion that ImageSlider opens with
        // BASE plus the bid's image path.
        assertEquals(ImageSlider.class.getName() + BASE + "/images/AL106",
                photos.getComponent().getClassName() + photos.getStringExtra("url"));
        search.setText("");
        assertEquals(all, rows(allList, all.size()));

        // Picking a tab must move the pager, and moving the pager below must move the tab back, so
        // both directions are tested.
        f.tabHost.setCurrentTab(1);
        assertEquals(1, f.viewPager.getCurrentItem());
        assertEquals(won, rows(page(f, WonBidsFragment.class), won.size()));
        f.viewPager.setCurrentItem(2);
        assertEquals(2, f.tabHost.getCurrentTab());
        assertEquals(lost, rows(page(f, LostBidsFragment.class), lost.size()));
    }

    @Test
    public void buyerWithoutBidsGetsServerMessage() throws Exception {
        // A new buyer with no bids makes the server answer with a message instead of rows.
        loggedInAsNewBuyer(new JSONObject());
        MyBidFragment f = open();
        awaitToast("No Record Found");
        assertEquals(0, page(f, AllBidVehicleFragment.class).getAdapter().getItemCount());
    }

    @Test
    public void refreshWhileServerIsUnreachableStopsSpinnerAndSaysWhy() throws Exception {
        loggedIn();
        MyBidFragment f = open();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) page(f, AllBidVehicleFragment.class).getParent();
        ProxySelector direct = ProxySelector.getDefault();
        // Every connection now goes through a proxy at loopback port 9, so the refresh request
        // fails without changing the device's network state.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress(InetAddress.getLoopbackAddress(), 9)));
        try {
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) field(swipe, "mListener")).onRefresh();
            awaitToast("No network connection try again");
        } finally {
            // Restored in finally so later tests reach the server even if the toast never comes.
            ProxySelector.setDefault(direct);
        }
        // The failure path must also stop the spinner that was turned on before the refresh.
        assertFalse(swipe.isRefreshing());
    }

    private MyBidFragment open() {
        home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        RecyclerView nav = home.findViewById(R.id.nav_view);
        // The drawer must list six entries before its second entry is tapped.
        awaitRows(nav, 6);
        nav.getChildAt(1).performClick();
        await(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof MyBidFragment);
        return (MyBidFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private RecyclerView page(MyBidFragment f, Class<?> type) {
        for (Fragment c : f.getChildFragmentManager().getFragments()) {
            // The pager's pages are the child fragments; the first one of the wanted type is used,
            // and none found fails naming the type.
            if (type.isInstance(c)) return c.getView().findViewById(R.id.recycler_view);
        }
        throw new AssertionError(type);
    }

    private List<String> rows(RecyclerView list, int n) {
        // The first wait is on the adapter count; the second repeats awaitRows on each pass and
        // needs both child count and item count at n, so the list is read only once its laid-out
        // rows match.
        await(() -> list.getAdapter().getItemCount() == n);
        await(() -> {
            awaitRows(list, 0);
            return list.getChildCount() == n && list.getAdapter().getItemCount() == n;
        });
        List<String> makes = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            View row = list.getChildAt(i);
            // A won row shows a bid date: three-letter month, two-digit day and four-digit year
            // after "Bid Date : ".
            boolean w = text(row, R.id.txt_current_quote).matches("Bid Date : [A-Z][a-z]{2} \\d\\d, \\d{4}");
            // Otherwise the row must show a current bid with comma groups of three, e.g. "Current
            // Bid : ₹ 250,000"; a value below 1,000 has no comma and would fail.
            assertTrue(w || text(row, R.id.txt_current_quote).matches("Current Bid : ₹ \\d{1,3}(,\\d{3})+"));
            assertEquals(ContextCompat.getColor(home, w ? R.color.green : R.color.red),
                    ((TextView) row.findViewById(R.id.txt_your_quote)).getCurrentTextColor());
            makes.add((w ? "W " : "L ") + text(row, R.id.txt_make));
        }
        return makes;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
