/*
 * Shows every bid the signed-in buyer has placed and lets them be filtered by typed text.
 * `getBids` posts the stored user id to "myBidding", maps each element of `regularBidDetails` to a
 * `MyBiddingItem` with Gson, appends it to the static `list` and refreshes the adapter. The first
 * load happens in `onActivityCreated`. Swipe-to-refresh and `reload` clear the list and fetch
 * again. `LostBidsFragment` reads the static `list` to build its own rows, so what it shows
 * depends on this fragment having loaded.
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
import co.in.telvotia.app.olx.connecivity.Connection;
import co.in.telvotia.app.olx.connecivity.NetworkRequest;
import co.in.telvotia.app.olx.model.MyBiddingItem;
import co.in.telvotia.app.olx.model.OnLoadMoreListener;
import co.in.telvotia.app.olx.utils.Helper;
import co.in.telvotia.app.olx.utils.Preference;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllBidVehicleFragment extends Fragment {

    private EditText edtxtSearch;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    protected RecyclerView recyclerView;
    protected MyBiddingAdapter adapter;
    protected LinearLayoutManager layoutManager;
    /**
     * Public and static so `LostBidsFragment` can read it. `init` replaces it with a new list each
     * time a view is created, so readers always see the latest view's data.
     */
    public static List<MyBiddingItem> list;
    /**
     * Set in `onAttach`, which runs before `onCreateView`, so `init` and the connectivity checks
     * can use it.
     */
    private Context context;
    private Helper helper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bidder_history, container, false);

        helper = new Helper();

        init(view);



        edtxtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {


                // Runs after every edit, including the programmatic `setText("")` calls elsewhere,
                // which pass an empty string to `filter`.
                adapter.filter(s.toString());
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // When offline, the existing rows stay and only an error is shown. When
                        // online, the rows are cleared before the request so stale data is not
                        // shown while loading.
                        if(Connection.isAvailable(context)){
                            list.clear();
                            adapter.notifyDataSetChanged();
                            edtxtSearch.setText("");
                            getBids();
                        }
                        else helper.showNetworkError(context);
                    }
                }
        );

        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The initial fetch waits for the host activity, so the toast and progress HUD have a live
        // context.
        if(Connection.isAvailable(context)){
            getBids();
        }
        else helper.showNetworkError(context);
    }

    private void getBids() {
        JSONObject object = new JSONObject();
        try {
            // The server identifies the buyer only by the "user_id" preference string.
            object.put("buyerId", Preference.getPrefString(context, "user_id"));
            // The five-argument POST constructor targets base URL + "myBidding" and always shows
            // the progress HUD.
            new NetworkRequest(context, new NetworkRequest.CallBackInterface() {
                @Override
                public void onRequestSuccess(JSONObject jsonObject) {
                    // Stopped first, so the spinner ends on success, on a server-reported failure
                    // and on a JSON exception alike.
                    mSwipeRefreshLayout.setRefreshing(false);
                    try {
                        // A missing "status" key throws `JSONException`, which is caught below
                        // with only a stack trace.
                        if(jsonObject.getString("status").equalsIgnoreCase("Success")){
                            JSONArray bidders = jsonObject.getJSONArray("regularBidDetails");
                            // Items are appended, not replaced, so callers clear `list` before
                            // calling `getBids`. Two overlapping requests would each add their
                            // items.
                            for(int i=0; i<bidders.length();i++){
                                Gson gson = new Gson();
                                MyBiddingItem item = gson.fromJson(bidders.getJSONObject(i).toString(), MyBiddingItem.class);
                                list.add(item);
                            }
                            adapter.notifyDataSetChanged();

                            // Clearing the search box re-runs the filter with an empty string
                            // after the new items are in.
                            edtxtSearch.setText("");
                        }
                        else{

                            // Shows the server's "exception" text when present, otherwise "No
                            // Record Found".
                            helper.showToast(context, jsonObject.has("exception") ? jsonObject.getString("exception"): "No Record Found");
                        }



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestFailed(String error) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    helper.showToast(context, error);
                }
            }, object,"myBidding", "POST").execute();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void init(View view) {
        edtxtSearch = (EditText) view.findViewById(R.id.edtxt_search);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        mSwipeRefreshLayout =
                (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);


        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        list = new ArrayList<>();

        adapter = new MyBiddingAdapter(context,
                list, recyclerView);
        recyclerView.setAdapter(adapter);

        // Does nothing, because all bids arrive in one response.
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

    /**
     * Called when the first tab is selected. Unlike swipe-to-refresh, it clears the list and
     * search box even when offline.
     */
    public void reload() {
        list.clear();
        adapter.notifyDataSetChanged();
        edtxtSearch.setText("");
        if(Connection.isAvailable(context)){
            getBids();
        }
        else helper.showNetworkError(context);

    }
}
