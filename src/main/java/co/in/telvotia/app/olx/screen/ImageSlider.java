/*
 * Fetches a list of images from the URL in the launching intent's "url" extra and shows them in a
 * ViewPager through SlideImageAdapter, with a counter and left and right arrows. getImage sends a
 * GET through NetworkRequest. The pager gets an adapter only when the reply's "status" reads
 * "true" and its "images" array is non-empty. From then on jsonArray is the shared source for the
 * counter total and the right arrow's bound. The other paths show the label "1 / 0", and all but
 * an empty list also show a toast.
 */
package co.in.telvotia.app.olx.screen;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.in.telvotia.app.olx.R;
import co.in.telvotia.app.olx.adapter.SlideImageAdapter;
import co.in.telvotia.app.olx.connecivity.NetworkRequest;
import co.in.telvotia.app.olx.utils.Helper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageSlider extends AppCompatActivity implements View.OnClickListener {
    private ViewPager mViewPager;
    private Helper helper;
    protected ImageView imgLeft, imgRight;
    /**
     * Passed as the request's endpoint argument; if the extra is missing this stays null.
     */
    private String strIMGURL;
    private TextView txtCount;
    private SlideImageAdapter adapterView;
    /**
     * Null until a reply with status "true" assigns it; onClick and setCount both check for null
     * before reading it.
     */
    JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_slider);
        helper = new Helper();
        // SlideImageAdapter pages display through Universal Image Loader; a second init is ignored.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        strIMGURL = getIntent().getStringExtra("url");
        mViewPager = (ViewPager) findViewById(R.id.viewPageAndroid);
        imgLeft = (ImageView) findViewById(R.id.img_left);
        imgRight = (ImageView) findViewById(R.id.img_right);
        txtCount = (TextView) findViewById(R.id.txt_count);
        imgLeft.setOnClickListener(this);
        imgRight.setOnClickListener(this);
        getImage();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_right:
                // Images may not be loaded yet, or the request may have failed
                if (jsonArray != null && mViewPager.getCurrentItem() <= jsonArray.length()) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                }
                break;
            case R.id.img_left:
                if (mViewPager.getCurrentItem() != 0) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                }
                break;

        }
    }

    public void setCount(int count) {
        // With 3 images and page index 1 the label reads "2 / 3"; before any reply the total falls
        // back to 0.
        if (jsonArray != null) {
            txtCount.setText(count + 1 + " / " + jsonArray.length());
        } else {
            txtCount.setText(count + 1 + " / 0");
        }

    }

    private void getImage() {
        JSONObject json = new JSONObject();
        // Sends an empty JSON object with the GET; the callback below is the only place the pager
        // gets an adapter.
        NetworkRequest request = new NetworkRequest(ImageSlider.this, new NetworkRequest.CallBackInterface() {
            @Override
            public void onRequestSuccess(JSONObject result) {
                try {
                    String strStatus = result.getString("status");
                    // Android's getString coerces values, so both a JSON boolean true and the
                    // string "true", in any case, pass this check.
                    if (strStatus.equalsIgnoreCase("true")) {
                        jsonArray = result.getJSONArray("images");
                        if (jsonArray.length() > 0) {
                            adapterView = new SlideImageAdapter(getApplicationContext(), jsonArray);
                            mViewPager.setAdapter(adapterView);
                            // Setting the limit to the image count keeps every fetched page alive
                            // once it is created.
                            mViewPager.setOffscreenPageLimit(jsonArray.length());
                            setCount(mViewPager.getCurrentItem());
                        } else {

                            // An empty list leaves the pager without an adapter, and the counter
                            // reads "1 / 0".
                            setCount(0);
                        }

                    } else {
                        String strMsg = "Image Not Available";
                        // A server "message" replaces the default toast text when present.
                        if (result.has("message")) {
                            strMsg = result.getString("message");
                        }
                        helper.showToast(getApplicationContext(), strMsg);
                        setCount(0);
                    }
                } catch (JSONException e) {
                    // A missing "status" or "images" field lands here, and the counter is still
                    // reset.
                    helper.showToast(getApplicationContext(), "Make sure the user name and password");
                    e.printStackTrace();
                    setCount(0);
                }
            }

            @Override
            public void onRequestFailed(String failedMsg) {
                // The failure text from NetworkRequest is shown as it is, and the counter falls
                // back to a total of 0.
                helper.showToast(getApplicationContext(), failedMsg);
                setCount(0);

            }
        }, json, strIMGURL, "GET");
        request.execute();
    }
}
