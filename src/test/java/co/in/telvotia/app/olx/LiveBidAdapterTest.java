/*
 * Binds one BidItem into a LiveBidAdapter holder with no screen around it. It checks the owners
 * text for a few ownership values and the countdown text for a few times before a fixed end.
 */
package co.in.telvotia.app.olx;

import static co.in.telvotia.app.olx.LiveEventsTest.text;
import static co.in.telvotia.app.olx.TestSupport.app;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import co.in.telvotia.app.olx.adapter.LiveBidAdapter;
import co.in.telvotia.app.olx.model.BidItem;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The live row's rules: owners text and the countdown text. */
@RunWith(RobolectricTestRunner.class)
public class LiveBidAdapterTest {

    @Test
    public void ownersAndCountdownTexts() {
        RecyclerView rv = new RecyclerView(app());
        rv.setLayoutManager(new LinearLayoutManager(app()));
        BidItem item = new BidItem();
        item.setEndCurrentPrice(0);
        // The end time is fixed at 2030-01-11 01:01:01, and each "now" below is measured against
        // it.
        item.setEndDateAndTime("2030-01-11 01:01:01");
        LiveBidAdapter adapter = new LiveBidAdapter(app(), Arrays.asList(item), rv, null);
        LiveBidAdapter.ViewHolder h = adapter.onCreateViewHolder(rv, 0);
        // Pairs of ownership value and expected text: "0" becomes "No Owners", and other numbers
        // get an ordinal suffix, such as "3rd Owner".
        String[] owners = {"0", "No Owners", "3", "3rd Owner", "5", "5th Owner"};
        for (int i = 0; i < owners.length; i += 2) {
            item.setOwnerShip(owners[i]);
            adapter.onBindViewHolder(h, 0);
            assertEquals(owners[i + 1], text(h.tvNoOwners));
        }
        // Pairs of now and expected text. From 2030-01-10 00:00:00 the gap is 1 day, 1 hour, 1
        // minute, 1 second, shown as "1 day 1:1:1" with a singular word and no zero padding. When
        // now equals the end, the text is "Expired!!!".
        String[] now = {"2030-01-01 00:00:00", "10 days 1:1:1", "2030-01-10 00:00:00", "1 day 1:1:1",
                "2030-01-11 00:00:00", "1:1:1", "2030-01-11 01:01:01", "Expired!!!"};
        for (int i = 0; i < now.length; i += 2) {
            // The adapter's own dateTimetoMilliSec turns "now" into the millisecond value passed
            // to updateTimeRemaining.
            h.updateTimeRemaining(adapter.dateTimetoMilliSec(now[i]));
            assertEquals(now[i + 1], text(h.itemView.findViewById(R.id.tvTimeRemaining)));
        }
    }
}
