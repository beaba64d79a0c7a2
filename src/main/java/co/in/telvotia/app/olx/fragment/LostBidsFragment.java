/*
 * Shows the subset of the buyer's bids whose win status is not "win", with the same layout,
 * adapter and search filter as the full bid list. It makes no request of its own. `reload`
 * rebuilds its list by scanning `AllBidVehicleFragment.list`. Nothing fills the list until
 * `reload` is called, and swipe-to-refresh only stops the spinner.
 */
package co.in.telvotia.app.olx.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import co.in.telvotia.app.olx.R;
import co.in.telvotia.app.olx.adapter.MyBiddingAdapter;
import co.in.telvotia.app.olx.model.MyBiddingItem;
import co.in.telvotia.app.olx.model.OnLoadMoreListener;
import co.in.telvotia.app.olx.utils.Helper;

import java.util.ArrayList;
import java.util.List;

public class LostBidsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private EditText edtxtSearch;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected MyBiddingAdapter adapter;
    /**
     * Holds the same `MyBiddingItem` objects as the full list, not copies.
     */
    protected List<MyBiddingItem> list;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Context context;
    private Helper helper;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bidder_history, container, false);

        helper = new Helper();
        init(view);

        edtxtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                adapter.filter(s.toString());
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void init(View view) {

        edtxtSearch = (EditText)view.findViewById(R.id.edtxt_search);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        mSwipeRefreshLayout =
                (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // `reload` relies on this list, the adapter and the layout manager, so it must only run
        // after `onCreateView`.
        list = new ArrayList<>();

        adapter = new MyBiddingAdapter(context,
                list, recyclerView);
        recyclerView.setAdapter(adapter);

        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(int page) {}
        });
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    public void reload() {

        list.clear();
        // Cleared and notified first, so the old rows vanish before the filtered set is built.
        mSwipeRefreshLayout.setRefreshing(false);
        adapter.notifyDataSetChanged();
        // For win statuses "win", "Lost" and "WIN", only the "Lost" item is kept, because the
        // comparison ignores case.
        for(int i=0; i<AllBidVehicleFragment.list.size();i++){
            if(!AllBidVehicleFragment.list.get(i).getWinStatus().equalsIgnoreCase("win")){
                list.add(AllBidVehicleFragment.list.get(i));
            }
        }
        // Returns to the top, since the previous scroll position may exceed the new row count.
        layoutManager.scrollToPositionWithOffset(0, 0);
        adapter.notifyDataSetChanged();
        // Re-applies an empty filter to the rebuilt list through the text watcher.
        edtxtSearch.setText("");
        // Also fires when the full list has not loaded yet, because then there is nothing to copy.
        if(list.size() <=0)helper.showToast(context, "No Record Found");
    }

    @Override
    public void onRefresh() {
        // Refreshing never reloads here. New data arrives only through `reload`.
        mSwipeRefreshLayout.setRefreshing(false);
    }
}
