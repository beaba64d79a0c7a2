/*
 * Opens ImageScreen on its four bundled photos and checks the "page / total" counter. The left
 * arrow stops at page 1, the right arrow stops at page 4, and back finishes the screen.
 */
package co.in.telvotia.app.olx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import co.in.telvotia.app.olx.screen.ImageScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The bundled four-photo pager. */
@RunWith(RobolectricTestRunner.class)
public class ImageScreenTest {

    @Test
    public void arrowsMoveCounterWithinBoundsAndBackCloses() {
        ImageScreen s = Robolectric.buildActivity(ImageScreen.class).setup().get();
        TextView count = s.findViewById(R.id.txt_count);
        assertEquals(4, ((ViewPager) s.findViewById(R.id.viewpager)).getChildCount());
        assertEquals("1 / 4", count.getText().toString());
        // Left on the first page leaves the counter at "1 / 4".
        s.findViewById(R.id.img_left).performClick();
        assertEquals("1 / 4", count.getText().toString());
        s.findViewById(R.id.img_right).performClick();
        assertEquals("2 / 4", count.getText().toString());
        // Five clicks from page 2 would go past the end, so the counter stops at "4 / 4".
        for (int i = 0; i < 5; i++) s.findViewById(R.id.img_right).performClick();
        assertEquals("4 / 4", count.getText().toString());
        s.findViewById(R.id.img_left).performClick();
        assertEquals("3 / 4", count.getText().toString());
        s.findViewById(R.id.img_back).performClick();
        assertTrue(s.isFinishing());
    }
}
