/*
 * Pages through images whose URLs are the strings of a JSON array, one zoomable TouchImageView per
 * page. instantiateItem returns the view itself as the page key. That is why isViewFromObject is
 * an identity check, and why destroyItem can cast the key back to a View and remove it.
 */
package co.in.telvotia.app.olx.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import co.in.telvotia.app.olx.utils.Helper;
import co.in.telvotia.app.olx.widgets.TouchImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;

public class SlideImageAdapter extends PagerAdapter {

    Context mContext;
    JSONArray jsonArray;

    public SlideImageAdapter(Context context, JSONArray jsonArray) {
        this.mContext = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        // One page for each array entry.
        return jsonArray.length();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TouchImageView imageView = new TouchImageView(mContext);
        try {
            // Loaded through the shared Universal Image Loader instance after
            // Helper.replaceStringURL; if the entry cannot be read, the page is still added but
            // stays empty.
            ImageLoader.getInstance().displayImage(Helper.replaceStringURL(jsonArray.getString(position)), imageView);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        container.addView(imageView, 0);

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }


}
