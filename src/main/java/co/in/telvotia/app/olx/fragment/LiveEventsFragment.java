/*
 * Shows the buyer's regular auction vehicles, fetched from "regularEvent", with search,
 * pull-to-refresh, report and image viewers, and a bidding dialog. getEvents runs only when the
 * device uses automatic time; otherwise alertDialog sends the user to the date settings. Each
 * response refills the shared list and calls setAdapterChange, which rebuilds the adapter over
 * that list and, when it has items, starts a timer that calls getBackGroundBids every 5 seconds to
 * patch matching rows in place. Bid now goes through getVehicleRoom, then biddingDialog, then
 * submitBid, which polls once more on success. onPause stops the timer and sets isReload, so
 * onResume fetches the list again.
 */
package co.in.telvotia.app.olx.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.in.telvotia.app.olx.R;
import co.in.telvotia.app.olx.adapter.LiveBidAdapter;
import co.in.telvotia.app.olx.connecivity.BackgroundRequest;
import co.in.telvotia.app.olx.connecivity.Connection;
import co.in.telvotia.app.olx.connecivity.NetworkRequest;
import co.in.telvotia.app.olx.model.BidItem;
import co.in.telvotia.app.olx.model.OnLoadMoreListener;
import co.in.telvotia.app.olx.screen.ImageSlider;
import co.in.telvotia.app.olx.screen.ReportWebview;
import co.in.telvotia.app.olx.utils.Helper;
import co.in.telvotia.app.olx.utils.Preference;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Regular Events
 */

public class LiveEventsFragment extends Fragment {
    /**
     * Replaced by a new instance on every setAdapterChange call; each instance is built over the
     * same list object.
     */
    private LiveBidAdapter adapter;
    private RecyclerView recyclerView;
    private EditText edtxtSearch;
    /**
     * Assigned in onAttach, which runs before onCreateView, so init and every listener below can
     * rely on it.
     */
    private Context context;
    private Helper helper;
    /**
     * Reassigned each time the bidding dialog opens, so these always refer to the most recently
     * built dialog.
     */
    CheckBox chInspect, chAutoBid;
    TextView txtErrMsg, txtBidAmount, txtPrice, txtMake;
    /**
     * Reused for every activity launched from a row click.
     */
    private Intent intent;
    /**
     * Kept as a field so setAdapterChange can restore the scroll position and the submit button
     * can record it.
     */
    protected LinearLayoutManager layoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The polling timer; it is cancelled before a new one is made in setAdapterChange, and
     * cancelled again in stopBackgroundHit.
     */
    private Timer timer;
    /**
     * Holds the items parsed from the latest poll; a new list is made on every poll.
     */
    private List<BidItem> filterList;
    /**
     * Index into list for the merge loop in getBackGroundBids; it is reset to 0 at the start of
     * each merge.
     */
    private int i;
    /**
     * Created once in init and only changed in place through clear, add and set, so every adapter
     * built over it sees the same items.
     */
    private List<BidItem> list;
    /**
     * Either "abso" or "auto"; it is set to "abso" each time the dialog opens and changed by the
     * auto-bid checkbox.
     */
    private String strBidTyp = "";
    /**
     * First fully visible row, recorded when a bid is submitted; the next setAdapterChange scrolls
     * back to it, and a pull-to-refresh resets it to 0.
     */
    private Integer positionIndex = 0;
    /**
     * Set to true when polling was stopped or when the user was sent to the date settings;
     * onResume fetches again only in those cases, and getEvents clears it.
     */
    private boolean isReload = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_live_events, container, false);
        helper = new Helper();
        // Must run before the listeners below, because it assigns edtxtSearch and
        // mSwipeRefreshLayout.
        init(view);
        edtxtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the reset to "" in setAdapterChange, which
                // passes an empty query to the adapter.
                adapter.filter(s.toString());
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset so that the adapter rebuilt after the refresh does not scroll back to an
                // older position.
                positionIndex = 0;
                if (Connection.isAvailable(context)) {
                    // Clears the rows at once, so the old items are not shown while the new
                    // request is in flight.
                    list.clear();
                    adapter.notifyDataSetChanged();
                    getEvents();
                } else {
                    helper.showNetworkError(context);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load; context is already set here because onAttach has run.
        if (Connection.isAvailable(context)) {
            getEvents();
        } else {
            helper.showNetworkError(context);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A plain return to the screen does not refetch; only a stopped poll or a visit to the
        // time settings does.
        if (isReload) {
            if (Connection.isAvailable(context)) {
                getEvents();
            } else {
                helper.showNetworkError(context);
            }
        }
    }

    /*
     * Method to initialize views
     * */
    private void init(View view) {
        edtxtSearch = (EditText) view.findViewById(R.id.edtxt_search);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        // Item changes are not expected to resize the RecyclerView, so it can skip some layout
        // passes.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // Starts empty, so the setAdapterChange call below creates the adapter without starting
        // the polling timer.
        list = new ArrayList<>();

        setAdapterChange();
    }

    /**
     * Builds a fresh adapter over list, restores the saved scroll position, clears the search box
     * and, when list has items, restarts the 5-second poll; it is called from init and at the end
     * of both getEvents callbacks.
     */
    public void setAdapterChange() {
        //Adapter and item click
        adapter = new LiveBidAdapter(context, list, recyclerView, new LiveBidAdapter.onItemClickListener() {
            @Override
            public void onItemClick(BidItem bidItem) {
                // "NA" marks an auction with no valuation report; any other value is opened as a
                // URL in the report web view.
                if (!bidItem.getAivaluationReport().equals("NA")) {
                    intent = new Intent(getActivity(), ReportWebview.class);
                    intent.putExtra("url", bidItem.getAivaluationReport());
                    startActivity(intent);
                }
            }

            @Override
            public void onImageClick(BidItem bidItem) {
                // Same "NA" convention for the detailed image link, which is passed to the image
                // slider.
                if (!bidItem.getDetailedImageLink().equals("NA")) {
                    intent = new Intent(context, ImageSlider.class);
                    intent.putExtra("url", bidItem.getDetailedImageLink());
                    startActivity(intent);
                }
            }

            @Override
            public void onReportView(BidItem bidItem) {
            }

            @Override
            public void onBidNow(BidItem item, TextView bidTxt) {
                // The dialog does not use the polled item's prices; it first asks the server for
                // the room's current quote and increment.
                if (Connection.isAvailable(context)) {
                    getVehicleRoom(item);
                } else {
                    helper.showNetworkError(context);
                }

            }
        });
        recyclerView.setAdapter(adapter);
        // Rows 0 to 2 are already at or near the top, so no scroll is made for them.
        if (positionIndex > 2) {
            layoutManager.scrollToPosition(positionIndex);
        }
        //  Infinite Scroll
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(int current_page) {
            }
        });

        // Clearing the search box also triggers the search watcher with an empty query.
        adapter.notifyDataSetChanged();
        edtxtSearch.setText("");
        // With an empty list no timer is started, so nothing is polled.
        if (list.size() > 0) {
            // Only one polling timer may run at a time
            if (timer != null) {
                timer.cancel();
            }
            // A java.util.Timer runs its tasks on its own background thread, not on the UI thread.
            timer = new Timer();
            TimerTask pollTask = new TimerTask() {
                @Override
                public void run() {
                    getBackGroundBids();
                }
            };

            // schedule the task to run starting now and then every 5 seconds
            timer.schedule(pollTask, 0L, 5000);
        }
    }

    /*
     * Method to get vehicle room
     * */
    private void getVehicleRoom(final BidItem item) {
        // Posts the auction list id to "regularVechicleRoom"; on a success status it opens the
        // bidding dialog with the quote and increment from the response.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("auctionlistid", item.getAuctionListId());

            new NetworkRequest(context, new NetworkRequest.CallBackInterface() {
                @Override
                public void onRequestSuccess(JSONObject result) {
                    try {
                        // The status is compared without regard to case, so "success" is accepted
                        // as well.
                        if (result.getString("status").equalsIgnoreCase("Success")) {
                            // Each defaults to 0 when its key is absent. The lowest bid the dialog
                            // accepts is currentQuote + incrementPrice. For example, a quote of 50000
                            // and an increment of 1000 give a minimum of 51000.
                            int currentQuote = 0, incrementPrice = 0;

                            if (result.has("currentQuote")) {
                                currentQuote = result.getInt("currentQuote");
                            }
                            if (result.has("incrementPrice")) {
                                incrementPrice = result.getInt("incrementPrice");
                            }

                            biddingDialog(item, currentQuote, incrementPrice);

                        } else {
                            // A status other than Success gives only a toast, and the dialog is
                            // not opened.
                            helper.showToast(context, "Error occurred.");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        helper.showToast(context, "Parser error");
                    }
                }

                @Override
                public void onRequestFailed(String message) {
                    helper.showToast(context, message);
                }
            }, jsonObject, "regularVechicleRoom", "POST").execute();
        } catch (JSONException e) {
            // Only a failure to build the request body lands here; no request is sent.
            e.printStackTrace();
        }
    }

    /*
     * Method to select bidding amount
     * */
    private void biddingDialog(final BidItem item, final int currentQuote, final int incrementPrice) {
        // Any exception while building the dialog is printed and the dialog is not shown.
        try {
            // The screen width is read from preferences and used to size the dialog below.
            int screenWidth = Preference.getPrefInt(context, "screen_width");
            // Each new dialog starts as an absolute bid; only the auto-bid checkbox changes this.
            strBidTyp = "abso";

            final Dialog biddingDialog = new Dialog(context);
            biddingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            biddingDialog.setContentView(R.layout.layout_bidding_dialog);

            final EditText edtxtAmount = (EditText) biddingDialog.findViewById(R.id.edtxt_amount);
            final ImageView imgSubmit = (ImageView) biddingDialog.findViewById(R.id.img_submit);
            ImageView imgMinus = (ImageView) biddingDialog.findViewById(R.id.img_minus);
            ImageView imgPlus = (ImageView) biddingDialog.findViewById(R.id.img_plus);

            txtBidAmount = (TextView) biddingDialog.findViewById(R.id.txt_bid_amount);
            txtPrice = (TextView) biddingDialog.findViewById(R.id.txt_price);
            txtMake = (TextView) biddingDialog.findViewById(R.id.txt_make);
            txtErrMsg = (TextView) biddingDialog.findViewById(R.id.txtErrMsg);

            chInspect = (CheckBox) biddingDialog.findViewById(R.id.chb_inspect);
            chAutoBid = (CheckBox) biddingDialog.findViewById(R.id.chb_auto_bid);

            TextView txtMyBid = (TextView) biddingDialog.findViewById(R.id.txt_my_bid_amount);

            Window window = biddingDialog.getWindow();
            // A transparent window, so only the layout's own background is drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            if (!Preference.getPrefBoolean(context, "is_tablet")) {
                // The multiplication runs before the division, so integer math keeps the result:
                // 1080 * 90 / 100 = 972 on a phone, and 1080 * 75 / 100 = 810 on a tablet.
                biddingDialog.getWindow().setLayout(screenWidth * 90 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                biddingDialog.getWindow().setLayout(screenWidth * 75 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
            }

            txtMake.setText(item.getMakeAndModel());
            // txtBidAmount shows the step size and txtPrice shows the current quote, both
            // formatted by the helper.
            txtBidAmount.setText(helper.getCurrency(String.valueOf(incrementPrice)));
            txtPrice.setText(helper.getCurrency(String.valueOf(currentQuote)));

            // Show my current bid amount if any
            if (item.getCurrentBuyerBidAmount() > 0) {
                txtMyBid.setText(helper.getCurrency(String.valueOf(item.getCurrentBuyerBidAmount())));
            } else {
                // The helper's int overload formats the zero amount.
                txtMyBid.setText(helper.getCurrency(0));
            }

            // Bid type: absolute or auto
            chAutoBid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        strBidTyp = "auto";
                    } else {
                        strBidTyp = "abso";
                    }
                }
            });

            // Enable live bid button
            chInspect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // This listener is set before setChecked(true) below, so opening the dialog
                    // fires it once, fills in the minimum bid and shows the submit button.
                    if (isChecked) {
                        txtErrMsg.setVisibility(View.GONE);
                        imgSubmit.setVisibility(View.VISIBLE);
                        if (!edtxtAmount.getText().toString().equals("")) {
                            int amount = getAmount(edtxtAmount);
                            // An amount typed before the box was ticked is raised to the minimum,
                            // never lowered; one too long to read (-1) is replaced by it. Commas
                            // are stripped before parsing.
                            if (amount < currentQuote + incrementPrice) {
                                edtxtAmount.setText(String.valueOf(currentQuote + incrementPrice));
                            }
                        } else {
                            edtxtAmount.setText(String.valueOf(currentQuote + incrementPrice));
                        }
                        // Moves the cursor to the end, after the text that was set
                        // programmatically.
                        edtxtAmount.setSelection(edtxtAmount.length());

                    } else {
                        // With the box unticked, no bid can be submitted and the error message is
                        // shown.
                        txtErrMsg.setVisibility(View.VISIBLE);
                        imgSubmit.setVisibility(View.INVISIBLE);
                    }
                }
            });

            /*ON CLICK LISTENER */
            chInspect.setChecked(true);
            // The dialog opens with the box ticked; the user must untick it to block submission.
            imgMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!edtxtAmount.getText().toString().equals("")) {
                        int amount = getAmount(edtxtAmount);
                        // Steps down only from above the minimum. With a minimum of 51000, 52000
                        // becomes 51000 and 51000 stays as it is; 51500 would become 50500, and
                        // the text watcher then hides submit.
                        if (amount > currentQuote + incrementPrice) {
                            edtxtAmount.setText(String.valueOf(amount - incrementPrice));
                        }
                    }
                }
            });

            imgPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!edtxtAmount.getText().toString().equals("")) {
                        int amount = getAmount(edtxtAmount);
                        // Skips unreadable amounts (-1); any readable amount, even one below the
                        // minimum, goes up by one increment.
                        if (amount >= 0) {
                            edtxtAmount.setText(String.valueOf(amount + incrementPrice));
                        }
                    }
                }
            });

            edtxtAmount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Clearing the field leaves the current button and message state unchanged.
                    if (s.length() != 0) {
                        int amount = getAmount(edtxtAmount);
                        // Below currentQuote + incrementPrice, submit is hidden whatever the
                        // checkbox state.
                        if (amount < currentQuote + incrementPrice) {
                            imgSubmit.setVisibility(View.GONE);
                            txtErrMsg.setVisibility(View.VISIBLE);
                        } else {
                            // A valid amount still needs the checkbox ticked before submit is
                            // shown.
                            if (chInspect.isChecked()) {
                                imgSubmit.setVisibility(View.VISIBLE);
                                edtxtAmount.setSelection(edtxtAmount.length());
                                txtErrMsg.setVisibility(View.GONE);
                            } else {
                                imgSubmit.setVisibility(View.GONE);
                                txtErrMsg.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            imgSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helper.hideKeyPad(context, v);
                    // Commas are removed and spaces trimmed; the amount is sent as text, not as a
                    // parsed number.
                    String amountTxt = edtxtAmount.getText().toString().replace(",", "").trim();
                    if (TextUtils.isEmpty(amountTxt)) {
                        helper.showToast(context, "Enter your bidding amount");
                    } else {
                        if (strBidTyp.length() > 0) {
                            // Saved so that the next setAdapterChange, after a later reload, can
                            // return to this row.
                            positionIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
                            // The dialog is dismissed right after the request starts, without
                            // waiting for the response.
                            submitBid(item.getAuctionListId(), strBidTyp, amountTxt);
                            biddingDialog.dismiss();
                        } else {
                            helper.showToast(context, "Select bidding type");
                        }
                    }
                }
            });

            biddingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Method to read the typed amount without commas. An amount with more digits than an int holds
     * is no valid bid and reads as -1, which is below any minimum.
     * */
    private int getAmount(EditText edtxtAmount) {
        try {
            // For example, "1,00,000" becomes "100000", which parses to 100000. Any other
            // non-numeric text, such as a lone "-" or "12a", also reads as -1.
            return Integer.parseInt(edtxtAmount.getText().toString().replace(",", ""));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the network calls, dialogs and preference reads, which all take a Context.
        this.context = context;
    }

    /*
     * Method to get events from API
     * */
    private void getEvents() {
        // The list loads only when helper reports that automatic time is on; otherwise the
        // settings prompt is shown and nothing is fetched.
        if (helper.isTimeAutomatic(context)) {
            // Cleared here so that onResume does not fetch again until polling stops or the
            // settings prompt is used.
            isReload = false;
            JSONObject jsonObject = new JSONObject();
            // The old rows are removed before the request is sent, so a failed request leaves an
            // empty list.
            list.clear();
            adapter.notifyDataSetChanged();

            try {
                jsonObject.put("buyerId", Preference.getPrefString(context, "user_id"));
                new NetworkRequest(context, new NetworkRequest.CallBackInterface() {
                    @Override
                    public void onRequestSuccess(JSONObject result) {
                        // Stops the pull-to-refresh spinner whatever the response holds.
                        mSwipeRefreshLayout.setRefreshing(false);
                        BidItem item;
                        try {
                            if (result.getString("status").equalsIgnoreCase("Success")) {

                                JSONArray jsonArray = result.optJSONArray("vechicleList");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    item = new BidItem();

                                    // Every key is read with getInt or getString, which throw when
                                    // a key is missing; one bad record jumps to the catch below,
                                    // which empties the whole list.
                                    item.setYear(jsonObject.getInt("year"));
                                    item.setImageLink(jsonObject.getString("imageLink"));
                                    item.setTotalBids(jsonObject.getInt("totalBids"));
                                    item.setImageStatus(jsonObject.getString("imageStatus"));
                                    item.setAivaluationReport(jsonObject.getString("aivaluationReport"));
                                    item.setDetailedImageLink(jsonObject.getString("detailedImageLink"));
                                    item.setLocation(jsonObject.getString("location"));
                                    item.setRcRequired(jsonObject.getString("rcRequired"));
                                    item.setCommunityNo(jsonObject.getString("communityNo"));
                                    item.setAuctionListId(jsonObject.getString("auctionListId"));
                                    item.setEndDateAndTime(jsonObject.getString("endDateAndTime"));
                                    item.setStartPrice(jsonObject.getInt("startPrice"));
                                    // The server's "currentQuote" is stored as the item's end
                                    // current price.
                                    item.setEndCurrentPrice(jsonObject.getInt("currentQuote"));
                                    item.setStartDateAndTime(jsonObject.getString("startDateAndTime"));
                                    item.setIncrementPrice(jsonObject.getInt("incrementPrice"));
                                    item.setRegistrationNo(jsonObject.getString("registrationNo"));
                                    item.setMileage(jsonObject.getString("mileage"));
                                    item.setMakeAndModel(jsonObject.getString("makeAndModel"));
                                    item.setVariant(jsonObject.getString("variant"));
                                    item.setOwnerShip(jsonObject.getString("ownerShip"));
                                    item.setFuelType(jsonObject.getString("fuelType"));

                                    // The buyer's own bid is looked up by auction id; an auction
                                    // with no entry gets an empty win status and a bid amount of
                                    // 0.
                                    if (result.has("currentBuyerDetails")) {
                                        JSONArray buyerDetails = result.getJSONArray("currentBuyerDetails");
                                        JSONObject jsonObjLive = getBuyerDetails(buyerDetails, jsonObject.getString("auctionListId"));

                                        if (jsonObjLive != null) {
                                            item.setWinStatus(jsonObjLive.getString("winStatus"));
                                            item.setCurrentBuyerBidAmount(jsonObjLive.getInt("currentBuyerBidAmount"));
                                        } else {
                                            item.setWinStatus("");
                                            item.setCurrentBuyerBidAmount(0);
                                        }
                                    } else {
                                        item.setWinStatus("");
                                        item.setCurrentBuyerBidAmount(0);
                                    }
                                    list.add(item);
                                }
                            } else {
                                // For a non-success status, any server "exception" text replaces
                                // the generic message.
                                list.clear();
                                adapter.notifyDataSetChanged();
                                String errMsg = "error occurred try again";
                                if (result.has("exception")) {
                                    errMsg = result.getString("exception");
                                }
                                helper.showToast(context, errMsg);
                            }
                        } catch (JSONException e) {
                            list.clear();
                            adapter.notifyDataSetChanged();
                            helper.showToast(context, "Server Error");
                            e.printStackTrace();
                        }
                        // Every success path ends here: the adapter is rebuilt and, if items were
                        // loaded, polling starts again.
                        adapter.notifyDataSetChanged();
                        setAdapterChange();
                    }

                    @Override
                    public void onRequestFailed(String message) {
                        // The list is left empty, so the setAdapterChange call below starts no new
                        // timer.
                        list.clear();
                        mSwipeRefreshLayout.setRefreshing(false);
                        helper.showToast(context, message);
                        adapter.notifyDataSetChanged();
                        setAdapterChange();
                    }
                }, jsonObject, "regularEvent", "POST").execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The settings prompt also stops the refresh spinner, because no request is made.
            alertDialog(context);
        }
    }

    /*
     * Method to get current bid details; null when the auction has none
     * */
    private JSONObject getBuyerDetails(JSONArray jsonArray, String auctionListId) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getJSONObject(i).getString("auctionListId").equalsIgnoreCase(auctionListId)) {
                    return jsonArray.getJSONObject(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /*
     * Method to submit bid
     * */
    private void submitBid(String auctionId, String bidType, String amount) {
        // Posts the buyer, auction, bid type and amount to "regularBidding".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("buyerId", Preference.getPrefString(context, "user_id"));
            jsonObject.put("auctionlistid", auctionId);
            jsonObject.put("bidType", bidType);
            jsonObject.put("buyerBidAmount", amount);

            new NetworkRequest(context, new NetworkRequest.CallBackInterface() {
                @Override
                public void onRequestSuccess(JSONObject result) {
                    try {
                        if (result.getString("status").equalsIgnoreCase("Success")) {
                            helper.showToast(context, "Bid submitted successfully");
                            // Polls at once, so the row shows the new bid without waiting for the
                            // next timer run.
                            getBackGroundBids();
                        } else {
                            String errMsg = "error occurred try again";
                            if (result.has("exception")) {
                                errMsg = result.getString("exception");
                            }
                            helper.showToast(context, errMsg);
                        }
                    } catch (JSONException e) {
                        // A success-shaped response that cannot be parsed gives only a toast.
                        helper.showToast(context, "Make sure Bid Amount");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestFailed(String message) {
                    // Stops any refresh spinner left running, then shows the failure message.
                    mSwipeRefreshLayout.setRefreshing(false);
                    helper.showToast(context, message);
                }
            }, jsonObject, "regularBidding", "POST").execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * Method to enable auto time
     * */
    public void alertDialog(Context ctx) {
        // The dialog cannot be dismissed with back, so the user must press Ok; that opens the
        // system date settings and sets isReload, so onResume retries getEvents on return.
        try {
            // No request is made on this path, so the spinner would otherwise keep turning.
            mSwipeRefreshLayout.setRefreshing(false);
            int screenWidth = Preference.getPrefInt(ctx, "screen_width");
            final Dialog autoTimeDialog = new Dialog(ctx);
            autoTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            autoTimeDialog.setContentView(R.layout.alert_dialog);
            TextView txtTitle = (TextView) autoTimeDialog.findViewById(R.id.txt_title);
            TextView txtMsg = (TextView) autoTimeDialog.findViewById(R.id.txt_msg);
            TextView txtOk = (TextView) autoTimeDialog.findViewById(R.id.txt_ok);
            txtTitle.setText(R.string.settings);
            txtMsg.setText("Automatic date & time and Automatic time zone must checked");
            txtOk.setText("Ok");
            if (!Preference.getPrefBoolean(ctx, "is_tablet")) {
                // Phones get full width; tablets get 80% of the stored width, e.g. 1080 * 80 / 100
                // = 864.
                autoTimeDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                autoTimeDialog.getWindow().setLayout(screenWidth * 80 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            autoTimeDialog.setCancelable(false);

            txtOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    autoTimeDialog.dismiss();
                    isReload = true;
                    // Request code 0 is not checked anywhere here; the reload happens through
                    // onResume instead.
                    startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                }
            });

            autoTimeDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Polling stops before the fragment pauses, so no poll runs while the screen is hidden.
        stopBackgroundHit();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter ends its countdown timer.
        recyclerView.setAdapter(null);
        // Runs after the adapter is detached, so the view hierarchy is released without a live
        // adapter.
        super.onDestroyView();
    }

    /*
     * Method to stop background API
     * */
    private void stopBackgroundHit() {
        // isReload is set only when a timer exists, which means only when a non-empty list was
        // loaded.
        if (timer != null) {
            timer.cancel();
            // Removes the cancelled task from the timer's queue.
            timer.purge();
            isReload = true;
        }
    }

    /*
     * Method to get current bid from API
     * */
    private void getBackGroundBids() {
        // Posts the same "regularEvent" request through BackgroundRequest and parses it into
        // filterList, then copies each polled item over the entry in list that has the same
        // auction id.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("buyerId", Preference.getPrefString(context, "user_id"));

            new BackgroundRequest(context, new BackgroundRequest.CallbackInterface() {
                @Override
                public void onRequestSuccess(JSONObject result) {
                    // A fresh list each poll, so nothing from an earlier poll is mixed in.
                    filterList = new ArrayList<>();
                    try {
                        if (result.getString("status").equalsIgnoreCase("Success")) {
                            BidItem item;

                            // Parsed exactly as in getEvents; one bad record ends the poll without
                            // changing list.
                            JSONArray jsonArray = result.optJSONArray("vechicleList");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                item = new BidItem();

                                item.setYear(jsonObject.getInt("year"));
                                item.setImageLink(jsonObject.getString("imageLink"));
                                item.setTotalBids(jsonObject.getInt("totalBids"));
                                item.setImageStatus(jsonObject.getString("imageStatus"));
                                item.setAivaluationReport(jsonObject.getString("aivaluationReport"));
                                item.setDetailedImageLink(jsonObject.getString("detailedImageLink"));
                                item.setLocation(jsonObject.getString("location"));
                                item.setRcRequired(jsonObject.getString("rcRequired"));
                                item.setCommunityNo(jsonObject.getString("communityNo"));
                                item.setAuctionListId(jsonObject.getString("auctionListId"));
                                item.setEndDateAndTime(jsonObject.getString("endDateAndTime"));
                                item.setStartPrice(jsonObject.getInt("startPrice"));
                                item.setEndCurrentPrice(jsonObject.getInt("currentQuote"));
                                item.setStartDateAndTime(jsonObject.getString("startDateAndTime"));
                                item.setIncrementPrice(jsonObject.getInt("incrementPrice"));
                                item.setRegistrationNo(jsonObject.getString("registrationNo"));
                                item.setMileage(jsonObject.getString("mileage"));
                                item.setMakeAndModel(jsonObject.getString("makeAndModel"));
                                item.setVariant(jsonObject.getString("variant"));
                                item.setOwnerShip(jsonObject.getString("ownerShip"));
                                item.setFuelType(jsonObject.getString("fuelType"));

                                if (result.has("currentBuyerDetails")) {

                                    JSONArray buyerDetails = result.getJSONArray("currentBuyerDetails");
                                    JSONObject jsonObjLive = getBuyerDetails(buyerDetails, jsonObject.getString("auctionListId"));
                                    if (jsonObjLive != null) {
                                        item.setWinStatus(jsonObjLive.getString("winStatus"));
                                        item.setCurrentBuyerBidAmount(jsonObjLive.getInt("currentBuyerBidAmount"));
                                    } else {
                                        item.setWinStatus("");
                                        item.setCurrentBuyerBidAmount(0);
                                    }
                                } else {
                                    item.setWinStatus("");
                                    item.setCurrentBuyerBidAmount(0);
                                }

                                filterList.add(item);
                            }

                            // For each loaded row, all polled items are scanned for a matching id
                            // (compared ignoring case).
                            i = 0;
                            while (i < list.size()) {
                                for (final BidItem bidItem : filterList) {
                                    if (bidItem.getAuctionListId().equalsIgnoreCase(list.get(i).getAuctionListId())) {
                                        if (bidItem.getWinStatus() != null) {
                                            // The shown row is found by auction id, as the
                                            // adapter's own copy may be filtered. The holder is
                                            // null when that row is not shown or not laid out;
                                            // the copy is updated anyway, so a later bind or
                                            // "Bid now" uses the polled item.
                                            int position = adapter.updateItem(bidItem);
                                            final LiveBidAdapter.ViewHolder holder = position < 0 ? null : (LiveBidAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                                            // The fragment's own list is updated as well, so a
                                            // later setAdapterChange keeps the polled values.
                                            list.set(i, bidItem);

                                            ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // View changes are posted with runOnUiThread,
                                                    // because only the UI thread may touch the views.
                                                    String curQuote = "Current Bid : ₹ " + helper.getCurrency(bidItem.getEndCurrentPrice());
                                                    // The id check skips a holder that was recycled for
                                                    // another auction before this runnable ran.
                                                    if (holder != null && holder.uniqueAuctionId.equalsIgnoreCase(bidItem.getAuctionListId())) {
                                                        holder.tvCurrentQut.setText(curQuote);
                                                        holder.tvBidsCount.setText(String.valueOf(bidItem.getTotalBids()));

                                                        // One bid or none uses the singular label; two or
                                                        // more use the plural.
                                                        if (bidItem.getTotalBids() > 1) {
                                                            holder.tvBidsTxt.setText(R.string.total_bids);
                                                        } else {
                                                            holder.tvBidsTxt.setText(R.string.totalbid);
                                                        }

                                                        // The buyer's own bid is shown only when it is above
                                                        // 0; otherwise the line is blanked.
                                                        if (bidItem.getCurrentBuyerBidAmount() > 0) {
                                                            String yourBidAmount = "My Bid : ₹ " + helper.getCurrency(bidItem.getCurrentBuyerBidAmount());
                                                            holder.txtYourBid.setText(yourBidAmount);
                                                        } else {
                                                            holder.txtYourBid.setText("");
                                                        }

                                                        if (bidItem.getWinStatus() != null) {
                                                            // "Win" replaces the current-bid text with "Winning"
                                                            // and shows the like icon; "Lose" shows the dislike
                                                            // icon; any other status, including "", clears the
                                                            // icon.
                                                            switch (bidItem.getWinStatus()) {
                                                                case "Win":
                                                                    holder.tvCurrentQut.setText("Winning");
                                                                    holder.img_like.setImageResource(R.drawable.ic_like);
                                                                    break;
                                                                case "Lose":
                                                                    holder.img_like.setImageResource(R.drawable.ic_dislike);
                                                                    break;
                                                                default:
                                                                    holder.img_like.setImageResource(R.drawable.empty);
                                                                    break;
                                                            }
                                                        } else {
                                                            holder.img_like.setImageResource(R.drawable.empty);
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                                // Moves to the next loaded row after all polled items have been
                                // checked against it.
                                i++;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        // Any other error is printed and the merge stops part way; the next timer
                        // run tries again.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestFailed(BackgroundRequest.ErrorType errorType) {

                }
            }, jsonObject, "regularEvent", "POST").execute();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
