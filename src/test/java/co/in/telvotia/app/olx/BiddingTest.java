/*
 * Drives bidding from the live list against the test server: bidNow opens a row's bid dialog, the
 * tests work its controls and submit, then read the outcome back from the server's room data, its
 * private state and the row. The row helpers and server calls come from LiveEventsTest. The
 * h3000dp qualifier makes the screen tall, so the rows the tests look up are laid out as children
 * of the list and can be found by row().
 */
package co.in.telvotia.app.olx;

import static co.in.telvotia.app.olx.LiveEventsTest.*;
import static co.in.telvotia.app.olx.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import co.in.telvotia.app.olx.screen.HomeScreen;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Bid now, the bidding dialog's rules, submit (also under a search) and the server's refusal. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class BiddingTest {

    /**
     * Clicks the parent of the "Bid Now" label, not the label itself. It then waits until the
     * latest dialog has a price field, so the dialog it returns is the bid dialog and not one
     * shown earlier.
     */
    private static Dialog bidNow(RecyclerView rv, String id) {
        ArrayList<View> label = new ArrayList<>();
        row(rv, id).itemView.findViewsWithText(label, "Bid Now", View.FIND_VIEWS_WITH_TEXT);
        ((View) label.get(0).getParent()).performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_price) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void dialogKeepsMinimumAndAutoBidIsSubmitted() throws Exception {
        ActivityController<HomeScreen> c = open();
        RecyclerView rv = rows(c.get());
        JSONObject r = room("AL103");
        // min is the lowest bid the dialog should offer: the current quote plus one increment. For
        // example, a quote of 100000 with an increment of 2000 gives 102000.
        int q = r.getInt("currentQuote"), inc = r.getInt("incrementPrice"), min = q + inc;
        Dialog d = bidNow(rv, "AL103");
        TextView amount = d.findViewById(R.id.edtxt_amount);
        // Quote and increment are shown with grouping separators, but the amount field starts at
        // plain min with none.
        assertEquals(money(q) + "|" + money(inc) + "|" + min, text(d.findViewById(R.id.txt_price)) + "|"
                + text(d.findViewById(R.id.txt_bid_amount)) + "|" + text(amount));
        // Plus adds one increment. The two minus clicks that follow first return to min and then
        // leave it there, which shows min is the floor.
        d.findViewById(R.id.img_plus).performClick();
        assertEquals("" + (min + inc), text(amount));
        d.findViewById(R.id.img_minus).performClick();
        d.findViewById(R.id.img_minus).performClick();
        assertEquals("" + min, text(amount));
        // An amount far too high hides submit, shows the error text, and stops plus from changing
        // the field.
        amount.setText("99999999999");
        assertNotEquals(View.VISIBLE, d.findViewById(R.id.img_submit).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.txtErrMsg).getVisibility());
        d.findViewById(R.id.img_plus).performClick();
        assertEquals("99999999999", text(amount));
        amount.setText("" + min);
        // Ticking the inspection box also blocks submit; the second click clears it again.
        d.findViewById(R.id.chb_inspect).performClick();
        assertNotEquals(View.VISIBLE, d.findViewById(R.id.img_submit).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.txtErrMsg).getVisibility());
        d.findViewById(R.id.chb_inspect).performClick();
        d.findViewById(R.id.chb_auto_bid).performClick();
        // The activity is paused before submitting, and the toast, the server quote and the row
        // text are still expected after that.
        c.pause();
        d.findViewById(R.id.img_submit).performClick();
        awaitToast("Bid submitted successfully");
        assertEquals(min, room("AL103").getInt("currentQuote"));
        // Goes through the server's private state (vehicles, then AL103, then bids). The last bid
        // in the list is the one just made, and it must be recorded as an auto bid.
        List<?> bids = (List<?>) field(((Map<?, ?>) field(field(server(), "state"), "vehicles")).get("AL103"), "bids");
        assertEquals("auto", field(bids.get(bids.size() - 1), "bidType"));
        await(() -> text(row(rv, "AL103").txtYourBid).equals("My Bid : ₹ " + money(min)));
    }

    /**
     * Under a search that leaves only AL103, an unchanged dialog submits min. The row then shows
     * it as the buyer's winning bid, and a second dialog shows it as the buyer's own amount.
     */
    @Test
    public void bidOnSearchedRowShowsOnThatRowAndInNextDialog() throws Exception {
        HomeScreen h = open().get();
        RecyclerView rv = rows(h);
        ((EditText) h.findViewById(R.id.edtxt_search)).setText("alto");
        await(() -> rv.getAdapter().getItemCount() == 1);
        awaitRows(rv, 1);
        JSONObject r = room("AL103");
        int min = r.getInt("currentQuote") + r.getInt("incrementPrice");
        bidNow(rv, "AL103").findViewById(R.id.img_submit).performClick();
        awaitToast("Bid submitted successfully");
        await(() -> text(row(rv, "AL103").txtYourBid).equals("My Bid : ₹ " + money(min)));
        assertEquals("Winning", text(row(rv, "AL103").tvCurrentQut));
        assertEquals(money(min), text(bidNow(rv, "AL103").findViewById(R.id.txt_my_bid_amount)));
    }

    /**
     * Another buyer outbids after the dialog has opened, so the dialog still holds the old
     * minimum. The server refuses it, names the new minimum (the new quote plus the increment),
     * and keeps the other buyer's quote.
     */
    @Test
    public void bidOvertakenWhileDialogIsOpenShowsServerRefusal() throws Exception {
        RecyclerView rv = rows(open().get());
        Dialog d = bidNow(rv, "AL104");
        int taken = outbid("AL104");
        d.findViewById(R.id.img_submit).performClick();
        JSONObject r = room("AL104");
        awaitToast("Bid amount must be at least " + (r.getInt("currentQuote") + r.getInt("incrementPrice")));
        assertEquals(taken, r.getInt("currentQuote"));
    }
}
