/*
 * Hosts the three bid tabs (all bids, won, lost), using a `TabHost` as the tab strip and a
 * `ViewPager` for the content. The tabs carry empty dummy content, and `TabPagerAdapter` supplies
 * the real fragments. Selecting a tab moves the pager, calls that page fragment's `reload` and
 * recolours the labels. Swiping the pager sets the current tab, which leads back into the same
 * tab-change path. The tab order in `setupTabs` must match the page order, because `onTabChanged`
 * casts pages by index.
 */
package co.in.telvotia.app.olx.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import co.in.telvotia.app.olx.R;
import co.in.telvotia.app.olx.adapter.TabPagerAdapter;

public class MyBidFragment extends Fragment implements ViewPager.OnPageChangeListener,
        TabHost.OnTabChangeListener {

    public ViewPager viewPager;
    public TabHost tabHost;
    /**
     * Mirrors the selected tab index and is read by `changeTextColor`. Its initial 0 selects the
     * first tab.
     */
    private int currentTab = 0;
    protected TabPagerAdapter pageAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tabhost, null);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabHost = (TabHost) view.findViewById(android.R.id.tabhost);

        viewPager.addOnPageChangeListener(this);
        // A limit of 3 covers both neighbours of any of the three pages, so all page fragments
        // keep their views while others are shown.
        viewPager.setOffscreenPageLimit(3);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built with the child fragment manager so the page fragments belong to this fragment.
        pageAdapter = new TabPagerAdapter(getChildFragmentManager());

        pageAdapter.notifyDataSetChanged();

        viewPager.setAdapter(pageAdapter);
        setupTabs();


    }

    private void setupTabs() {
        tabHost.setup();
        tabHost.addTab(newTab(R.string.all_vehicles, R.drawable.vehicle_bg));
        tabHost.addTab(newTab(R.string.vehicle_won, R.drawable.won_bg));
        tabHost.addTab(newTab(R.string.vehicle_lost, R.drawable.lost_bg));
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            tabHost.getTabWidget().setDividerDrawable(R.color.divider);
            tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            // `currentTab` is still 0 here, so only the first label gets the selected colour.
            changeTextColor(i);

        }
        // Registered after the tabs are added, so building them does not run `onTabChanged`.
        tabHost.setOnTabChangedListener(this);
        tabHost.setCurrentTab(currentTab);

    }

    private TabHost.TabSpec newTab(int text, int icon) {
        // Every tab gets the same empty tag. Tabs are told apart only by index, and `onTabChanged`
        // ignores `tabId`.
        TabHost.TabSpec tabSpec = tabHost.newTabSpec("");
        tabSpec.setIndicator(getTabIndicator(tabHost.getContext(), text, icon));
        // Content comes from the pager, so each tab shows an empty `View`.
        tabSpec.setContent(new Dummy(getActivity()));
        return tabSpec;
    }

    private View getTabIndicator(Context context, int text, int icon) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);

        ImageView iv = (ImageView) view.findViewById(R.id.image);
        iv.setImageResource(icon);
        TextView tv = (TextView) view.findViewById(R.id.text);
        tv.setText(text);
        return view;
    }


    @Override
    public void onTabChanged(String tabId) {
        currentTab = tabHost.getCurrentTab();
        // Keeps the pager on the page matching the tab.
        viewPager.setCurrentItem(currentTab);
        // Index 0 refreshes from the server, index 1 calls the won fragment's reload, and index 2
        // rebuilds the lost list from the full list. A page at the wrong index would fail the
        // cast.
        switch (currentTab) {
            case 0:
                ((AllBidVehicleFragment) pageAdapter.getItem(currentTab)).reload();
                break;
            case 1:
                ((WonBidsFragment) pageAdapter.getItem(currentTab)).reload();
                break;
            case 2:
                ((LostBidsFragment) pageAdapter.getItem(currentTab)).reload();
                break;
        }


        // Every label is repainted so the previously selected one returns to white.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            changeTextColor(i);

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Routes swipes through `onTabChanged`, so a swipe also triggers `reload` and recolouring.
        tabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Uses the custom indicator view's `R.id.text`. The selected tab gets `tab_select` and the
     * selected state, every other tab gets white.
     */
    private void changeTextColor(int i) {
        if (currentTab == i) {

            View view = tabHost.getTabWidget().getChildTabViewAt(i);

            TextView textCurrent = (TextView) view.findViewById(R.id.text);

            textCurrent.setTextColor(getActivity().getResources().getColor(R.color.tab_select));
            view.setSelected(true);

        } else {
            View view = tabHost.getTabWidget().getChildTabViewAt(i);

            TextView textCurrent = (TextView) view.findViewById(R.id.text);

            textCurrent.setTextColor(getActivity().getResources().getColor(R.color.white));

            view.setSelected(false);
        }
    }

    /**
     * Empty placeholder content for each tab, created with the activity context.
     */
    private class Dummy implements TabHost.TabContentFactory {
        private Context mContext;

        private Dummy(Context context) {
            mContext = context;
        }

        public View createTabContent(String tag) {
            return new View(mContext);
        }
    }
}
