/*
 * Shows a fixed set of four bundled drawables in a ViewPager, each page a zoomable
 * SubsamplingScaleImageView, with an "n / total" counter and left and right arrows. init builds
 * the list, the adapter and the page listener. onPageSelected refreshes the counter, and it fires
 * both for swipes and for the arrows' setCurrentItem calls, so the label follows every page
 * change. The toolbar back icon closes the screen.
 */
package co.in.telvotia.app.olx.screen;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.in.telvotia.app.olx.R;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;
import java.util.List;

public class ImageScreen extends AppCompatActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private TabPagerAdapter pageAdapter;
    private ImageView imgLeft, imgRight, imgBack;
    /**
     * Resource ids in display order; the same list goes to the adapter, so the counter's total
     * always equals the page count.
     */
    private List<Integer> images;
    protected TextView txtCount;
    protected Toolbar toolbar;
    protected TextView txtToolBarTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_screen);
        init();
        imgBack.setOnClickListener(this);
        imgLeft.setOnClickListener(this);
        imgRight.setOnClickListener(this);
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        txtToolBarTitle = (TextView) toolbar.findViewById(R.id.txt_toolbar_title);
        imgBack = (ImageView) toolbar.findViewById(R.id.img_back);
        imgBack.setVisibility(View.VISIBLE);
        txtToolBarTitle.setText(R.string.vehicle_image);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        txtCount = (TextView) findViewById(R.id.txt_count);
        imgLeft = (ImageView) findViewById(R.id.img_left);
        imgRight = (ImageView) findViewById(R.id.img_right);
        viewPager.setClipToPadding(false);
        images = new ArrayList<>();
        images.add(R.drawable.vehicle_image);
        images.add(R.drawable.bg);
        images.add(R.drawable.vehicle_image);
        images.add(R.drawable.bg);
        // A limit equal to the page count keeps all four pages alive once created instead of
        // dropping distant ones.
        viewPager.setOffscreenPageLimit(images.size());
        pageAdapter = new TabPagerAdapter(getApplicationContext(), images);
        viewPager.setAdapter(pageAdapter);
        // Sets the starting label, "1 / 4", since the pager begins at index 0.
        setCount(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setCount(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_right:
                if (viewPager.getCurrentItem() <= images.size()) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
                break;
            case R.id.img_left:
                // Index 0 is the lower bound, so Left does nothing on the first page.
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    public void setCount(int count) {
        // Addition runs left to right, so count + 1 is computed as a number before the
        // concatenation: index 2 of four images gives "3 / 4".
        txtCount.setText(count + 1 + " / " + images.size());
    }

    /**
     * Each page inflates layout_image_view and loads its drawable through ImageSource.resource.
     */
    private class TabPagerAdapter extends PagerAdapter {
        private Context context;
        private List<Integer> images;
        /**
         * Holds only the most recently created page view; each instantiateItem call overwrites it.
         */
        private SubsamplingScaleImageView imageView;

        TabPagerAdapter(Context context, List<Integer> data) {
            this.context = context;
            images = data;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup viewLayout = (ViewGroup) LayoutInflater.from(context).
                    inflate(R.layout.layout_image_view, container, false);
            imageView = (SubsamplingScaleImageView) viewLayout.findViewById(R.id.image);
            imageView.setImage(ImageSource.resource(images.get(position)));
            // The adapter attaches the page to the container itself and returns the layout as the
            // page key, which isViewFromObject then matches by identity.
            container.addView(viewLayout);
            return viewLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
