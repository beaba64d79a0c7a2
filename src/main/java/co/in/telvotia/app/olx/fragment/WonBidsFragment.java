/*
 * Shows only the won bids. reload copies into this fragment's own list every entry from
 * AllBidVehicleFragment's static list whose win status equals "win", ignoring case, and then
 * refreshes the MyBiddingAdapter that was built on that list. Each edit in the search box is
 * passed to the adapter's filter. onAttach must store the context before onCreateView calls init,
 * because init gives that context to the layout manager and the adapter.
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

public class WonBidsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    protected RecyclerView recyclerView;
    private EditText edtxtSearch;
    protected LinearLayoutManager layoutManager;
    protected MyBiddingAdapter adapter;
    /**
     * The adapter is built on this list in init, and reload clears and refills this same object
     * instead of replacing it.
     */
    protected List<MyBiddingItem> list;
    private Context context;
    private Helper helper;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bidder_history, container, false);
        helper = new Helper();
        init(view);

        edtxtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This runs after every edit, including the setText("") in reload, so each change
                // filters the adapter again with the whole current text.
                adapter.filter(editable.toString());
            }
        });
        // A pull-to-refresh calls onRefresh, which only stops the spinner, while the rows
        // themselves change only through reload.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void init(View view) {
        edtxtSearch = (EditText) view.findViewById(R.id.edtxt_search);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        list = new ArrayList<>();
        adapter = new MyBiddingAdapter(context, list, recyclerView);
        recyclerView.setAdapter(adapter);
        // The load-more callback has an empty body, so a request from the adapter for more rows
        // does nothing here.
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(int position) {
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * This must be called after onCreateView, since it uses the views and the adapter that init
     * creates.
     */
    public void reload() {
        list.clear();
        mSwipeRefreshLayout.setRefreshing(false);
        // The adapter is told right away that the list is empty, before the list is refilled
        // below.
        adapter.notifyDataSetChanged();
        for (int i = 0; i < AllBidVehicleFragment.list.size(); i++) {
            // Example: the statuses "win", "WIN" and "Win" all pass, while "won" and "lost" do
            // not.
            if (AllBidVehicleFragment.list.get(i).getWinStatus().equalsIgnoreCase("win")) {
                list.add(AllBidVehicleFragment.list.get(i));
            }
        }
        layoutManager.scrollToPositionWithOffset(0, 0);
        adapter.notifyDataSetChanged();
        // Clearing the search box fires afterTextChanged, which calls adapter.filter with an empty
        // query.
        edtxtSearch.setText("");
        // The toast shows when no entry matched, including when the source list was empty.
        if (list.size() <= 0) {
            helper.showToast(context, "No Record Found");
        }
    }

    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(false);
    }
}
