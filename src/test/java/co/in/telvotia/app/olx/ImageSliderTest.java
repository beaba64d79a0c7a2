/*
 * Opens ImageSlider with the test server's image-list URL for one vehicle, and checks that its
 * pager of TouchImageView pages and its counter follow the arrows. A vehicle with no photos shows
 * a message and a zero total.
 */
package co.in.telvotia.app.olx;

import static co.in.telvotia.app.olx.TestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import co.in.telvotia.app.olx.screen.ImageSlider;
import co.in.telvotia.app.olx.widgets.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The vehicle photo pager fed from the server's image list. */
@RunWith(RobolectricTestRunner.class)
public class ImageSliderTest {

    private ImageSlider open(String id) {
        server();
        // The screen gets its list from BASE + "/images/" + id, passed as the "url" extra.
        Intent i = new Intent(app(), ImageSlider.class).putExtra("url", BASE + "/images/" + id);
        return Robolectric.buildActivity(ImageSlider.class, i).setup().get();
    }

    @Test
    public void pagesPhotosWithArrowsAndCounter() {
        ImageSlider s = open("AL101");
        ViewPager pager = s.findViewById(R.id.viewPageAndroid);
        TextView count = s.findViewById(R.id.txt_count);
        // Waits for three pages and for at least one of them to have a drawable, so the photos
        // have started loading before the counter is checked.
        await(() -> pager.getChildCount() == 3);
        await(() -> {
            for (int i = 0; i < 3; i++) {
                if (((TouchImageView) pager.getChildAt(i)).getDrawable() != null) return true;
            }
            return false;
        });
        assertEquals("1 / 3", count.getText().toString());
        s.findViewById(R.id.img_right).performClick();
        assertEquals("2 / 3", count.getText().toString());
        // Two lefts from page 2 stop at page 1, and four rights from page 1 stop at page 3.
        s.findViewById(R.id.img_left).performClick();
        s.findViewById(R.id.img_left).performClick();
        assertEquals("1 / 3", count.getText().toString());
        for (int i = 0; i < 4; i++) s.findViewById(R.id.img_right).performClick();
        assertEquals("3 / 3", count.getText().toString());
    }

    @Test
    public void missingPhotosShowMessageAndEmptyCounter() {
        // AL105 has no photos. The toast appears, the counter reads "1 / 0", and right adds no
        // pages.
        ImageSlider s = open("AL105");
        awaitToast("Image Not Available");
        assertEquals("1 / 0", ((TextView) s.findViewById(R.id.txt_count)).getText().toString());
        s.findViewById(R.id.img_right).performClick();
        assertEquals(0, ((ViewPager) s.findViewById(R.id.viewPageAndroid)).getChildCount());
    }
}
