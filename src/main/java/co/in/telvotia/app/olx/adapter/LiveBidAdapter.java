/*
 * Binds live auction items to RecyclerView rows, with a per-second countdown to each item's end
 * time, paging and a search filter. The constructor copies the items into filterList, which every
 * bind and click reads. When the RecyclerView uses a LinearLayoutManager, the constructor also
 * adds a scroll listener that asks for more items near the end, and starts a one-second Timer.
 * Each bound holder joins lstHolders, and on each tick the Timer posts a runnable through mHandler
 * that refreshes the countdown of every registered holder. Load-more fires once until setLoaded is
 * called, and filter rebuilds filterList off the UI thread from the full list.
 */
package co.in.telvotia.app.olx.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.in.telvotia.app.olx.R;
import co.in.telvotia.app.olx.lazyloader.ImageLoaders;
import co.in.telvotia.app.olx.model.BidItem;
import co.in.telvotia.app.olx.model.OnLoadMoreListener;
import co.in.telvotia.app.olx.utils.Helper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LiveBidAdapter extends RecyclerView.Adapter<LiveBidAdapter.ViewHolder> {

    // To receive item click events from anywhere
    // We have created an OnClick Listener
    public interface onItemClickListener {
        /**
         * Gets the item at the tapped row's position in filterList when the row's main layout is
         * tapped.
         */
        void onItemClick(BidItem bidItem);

        void onReportView(BidItem bidItem);

        /**
         * Called with the row's item when the vehicle image is tapped.
         */
        void onImageClick(BidItem bidItem);

        /**
         * Also receives the row's own bid TextView, so the handler can write a new bid into the
         * row that was tapped.
         */
        void onBidNow(BidItem bidItem, final TextView bidAmount);
    }

    // Variable for our onItemClickListener
    private onItemClickListener listener;

    // Global variable to have access to the data in the whole class.
    protected Context context;
    /**
     * The full item list, held by reference to the caller's list rather than copied; filter
     * searches a copy of it, and the timer tick locks on it.
     */
    private List<BidItem> list;
    /**
     * The rows actually shown; it starts as a copy of list and is replaced by filter results or
     * patched by updateItem. The view ids set in onBindViewHolder are positions in this list.
     */
    private List<BidItem> filterList;
    /**
     * Counts filter() calls on the UI thread, so only the latest filter's rows are shown.
     */
    private int filterRuns;

    /**
     * Holds one row's views plus the bound item, which updateTimeRemaining needs on every tick to
     * compute the countdown.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTimeRemaining;
        public TextView tvMakeModel, tvBidsCount, tvYear, tvLocation, tvFuelType, tvKM, tvCurrentQut, txtYourBid, tvBidsTxt, tvNoOwners;
        public String uniqueAuctionId;
        public ImageView imgVehicle, img_like;
        private LinearLayout bidNow;
        private LinearLayout mainLayout;
        private BidItem mProduct;

        ViewHolder(View view) {
            super(view);
            mainLayout = view.findViewById(R.id.main_layout);
            bidNow = view.findViewById(R.id.layout_bid_now);
            imgVehicle = view.findViewById(R.id.img_vehicle);
            img_like = view.findViewById(R.id.img_like);
            tvTimeRemaining = view.findViewById(R.id.tvTimeRemaining);
            txtYourBid = view.findViewById(R.id.txt_your_bid);
            tvMakeModel = view.findViewById(R.id.tvMakeModel);
            tvBidsCount = view.findViewById(R.id.tvBidsCount);
            tvYear = view.findViewById(R.id.tvYear);
            tvLocation = view.findViewById(R.id.tvLocation);
            tvFuelType = view.findViewById(R.id.tvFuelType);
            tvKM = view.findViewById(R.id.tvKM);
            tvCurrentQut = view.findViewById(R.id.tvCurrentQut);
            tvBidsTxt = view.findViewById(R.id.tvBidsTxt);
            tvNoOwners = view.findViewById(R.id.tvNoOwners);
        }

        /**
         * Stores the item and draws its countdown at once, so a fresh or recycled row does not
         * show old text until the next timer tick.
         */
        public void setData(BidItem mProduct) {
            this.mProduct = mProduct;
            Log.e("alex", getCurrentDateTime());
            updateTimeRemaining(dateTimetoMilliSec(getCurrentDateTime()));

        }

        /**
         * Splits the milliseconds left into units, and week is folded back into days, so the label
         * never shows weeks. Example: 1,000,000,000 ms left gives seconds 40, minutes 46, hours
         * 13, days 4 and week 1, shown as "11 days 13:46:40". Units are not zero-padded, so 65
         * seconds left shows "0:1:5".
         */
        public void updateTimeRemaining(long currentTime) {
            // An end time that fails to parse becomes 0, which makes the difference negative and
            // shows Expired!!!.
            long timeDiff = dateTimetoMilliSec(mProduct.getEndDateAndTime()) - currentTime;
            if (timeDiff > 0) {
                int seconds = (int) (timeDiff / 1000) % 60;
                int minutes = (int) ((timeDiff / (1000 * 60)) % 60);
                int hours = (int) ((timeDiff / (1000 * 60 * 60)) % 24);
                int days = (int) ((timeDiff / (1000 * 60 * 60 * 24)) % 7);
                // The int products stay below Integer.MAX_VALUE (a week is 604,800,000 ms), and
                // each division is done in long.
                int week = (int) ((timeDiff / (1000 * 60 * 60 * 24 * 7)));

                if (week > 0) {
                    days += (week * 7);
                }

                if (days > 0) {
                    if (days > 1) {
                        tvTimeRemaining.setText(days + " days " + hours + ":" + minutes + ":" + seconds);
                    } else {
                        tvTimeRemaining.setText(days + " day " + hours + ":" + minutes + ":" + seconds);
                    }

                } else {
                    tvTimeRemaining.setText(hours + ":" + minutes + ":" + seconds);
                }
            } else {
                tvTimeRemaining.setText("Expired!!!");
            }
        }
    }


    /**
     * How close to the end a scroll must get to trigger load-more. With 1, a list of 20 items asks
     * for more once position 19 is visible, since 20 <= 19 + 1.
     */
    private int visibleThreshold = 1;
    private int lastVisibleItem, totalItemCount;
    /**
     * True from a load-more request until setLoaded is called, so further scrolling does not
     * repeat the request.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the adapter.
     */
    private Handler mHandler = new Handler();


    public LiveBidAdapter(Context context, List<BidItem> list, RecyclerView recyclerView,
                          onItemClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;

        // A separate list, so clearing it in filter leaves list and the caller's list untouched.
        this.filterList = new ArrayList<>();
        this.filterList.addAll(list);

        // Paging and the countdown are set up only for a LinearLayoutManager; with any other
        // manager, lstHolders stays null and no Timer runs.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView,
                                                         int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                        }

                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            // Re-read on every scroll, so items added by an earlier load-more are
                            // counted.
                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                // End has been reached
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore(totalItemCount);
                                }
                                // Set even when no listener is registered, so load-more stays
                                // blocked until setLoaded is called.
                                loading = true;
                            }
                        }
                    });

            // Must exist before the first bind, since onBindViewHolder adds to it and the timer
            // runnable iterates it.
            lstHolders = new ArrayList<>();
            startUpdateTimer();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_live_bid, parent, false);
        return new ViewHolder(view);
    }

    private Helper helper = new Helper();

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Binds from filterList, the same list getItemCount sizes, so the position always indexes
        // a shown row.
        final BidItem item = filterList.get(position);

        holder.uniqueAuctionId = item.getAuctionListId();
        // Each clickable view's id is set to the bound position; the click listeners read it back
        // with getId() and look up the item in filterList at click time.
        holder.mainLayout.setId(position);
        holder.bidNow.setId(position);
        holder.imgVehicle.setId(position);
        holder.txtYourBid.setId(position);

        // The personal bid line appears only for a positive amount; 0 or less clears the text, so
        // a recycled row does not keep the previous item's bid.
        if (item.getCurrentBuyerBidAmount() > 0) {
            String myBidText = "My Bid : \u20b9 " + helper.getCurrency(item.getCurrentBuyerBidAmount());
            holder.txtYourBid.setText(myBidText);
        } else {
            holder.txtYourBid.setText("");
        }

        holder.tvMakeModel.setText(item.getMakeAndModel());
        holder.tvBidsCount.setText(String.valueOf(item.getTotalBids()));
        holder.tvYear.setText(String.valueOf(item.getYear()));
        holder.tvLocation.setText(item.getLocation());
        holder.tvFuelType.setText(item.getFuelType());
        holder.tvKM.setText(item.getMileage());

        // Maps the ownership code to a label; any other value gets "th" appended, so "4" shows
        // "4th Owner".
        switch (item.getOwnerShip()) {
            case "0":
                holder.tvNoOwners.setText("No Owners");
                break;
            case "1":
                holder.tvNoOwners.setText("1st Owner");
                break;
            case "2":
                holder.tvNoOwners.setText("2nd Owner");
                break;
            case "3":
                holder.tvNoOwners.setText("3rd Owner");
                break;
            default:
                holder.tvNoOwners.setText(item.getOwnerShip() + "th" + " Owner");
                break;
        }

        // Set before the win-status switch so that a "Win" status can overwrite it with "Winning".
        String currentBidText = "Current Bid : \u20b9 " + helper.getCurrency(item.getEndCurrentPrice());
        holder.tvCurrentQut.setText(currentBidText);

        // Uses total_bids for more than one bid, otherwise totalbid, so 0 and 1 share the second
        // string.
        if (item.getTotalBids() > 1) {
            holder.tvBidsTxt.setText(R.string.total_bids);
        } else {
            holder.tvBidsTxt.setText(R.string.totalbid);
        }

        // A null status and any status other than Win or Lose both set the empty drawable,
        // clearing an icon left by a recycled row.
        if (item.getWinStatus() != null) {
            switch (item.getWinStatus()) {
                case "Win":
                    holder.img_like.setImageResource(R.drawable.ic_like);
                    holder.tvCurrentQut.setText("Winning");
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

        // A new ImageLoaders is created on each bind, and the link is passed through
        // Helper.replaceStringURL before it is loaded into imgVehicle.
        new ImageLoaders(context).DisplayImage(Helper.replaceStringURL(item.getImageLink()), holder.imgVehicle);

        // Setting a click listener for an item using the implemented interface
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //Get the position of our RecyclerView item
                if (listener != null) {
                    listener.onItemClick(filterList.get(view.getId()));
                }
            }
        });

        holder.imgVehicle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //Get the position of our RecyclerView item
                if (listener != null) {
                    listener.onImageClick(filterList.get(view.getId()));
                }
            }
        });

        // Registers the holder for the per-second countdown; this runs on every bind, including
        // each rebind of a recycled holder.
        synchronized (lstHolders) {
            lstHolders.add(holder);
        }
        // Runs after registration, so the countdown is drawn at once instead of on the next tick.
        holder.setData(item);
        // The listener is given this row's txtYourBid, so onBidNow can change the bid text of the
        // row that was tapped.
        holder.bidNow.setOnClickListener(getBidNow(holder.txtYourBid));
    }

    private View.OnClickListener getBidNow(final TextView txtYourBid) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Get the position of our RecyclerView item
                if (listener != null) {
                    listener.onBidNow(filterList.get(v.getId()), txtYourBid);
                }

            }
        };
    }

    /**
     * Reopens load-more, so the scroll listener fires again the next time the end is reached.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * Puts a polled item in place of the shown row with the same auction id and returns that
     * row's position, or -1 when the auction is not shown.
     */
    public int updateItem(BidItem item) {
        // Matches auction ids ignoring case and stops at the first match. Only filterList changes
        // and nothing is notified here, so the row shows the new values once it is rebound. A
        // later filter() rebuilds filterList from list, which this method does not touch.
        for (int position = 0; position < filterList.size(); position++) {
            if (filterList.get(position).getAuctionListId().equalsIgnoreCase(item.getAuctionListId())) {
                filterList.set(position, item);
                return position;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return filterList != null ? filterList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so a row's id changes when filtering moves it.
        return position;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    private List<ViewHolder> lstHolders;
    private Timer tmrTimer;

    /**
     * Fires every 1000 ms after a 1000 ms delay on the Timer's own thread. The work is posted to
     * mHandler so views are touched only on the thread that created the adapter. It runs until the
     * adapter is detached from its RecyclerView.
     */
    private void startUpdateTimer() {
        tmrTimer = new Timer();
        tmrTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(updateRemainingTimeRunnable);
            }
        }, 1000, 1000);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Replaced by another adapter or taken off the list, so the countdown timer ends.
        if (tmrTimer != null) {
            tmrTimer.cancel();
        }
    }

    /**
     * Reads the clock once per tick, so every registered row counts down from the same instant.
     */
    private Runnable updateRemainingTimeRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (list) {
                long currentTime = dateTimetoMilliSec(getCurrentDateTime());
                for (ViewHolder holder : lstHolders) {
                    holder.updateTimeRemaining(currentTime);
                }
            }
        }
    };

    /**
     * Parses the yyyy-MM-dd HH:mm:ss pattern in the device's default time zone. Any parse failure
     * is printed and yields 0.
     */
    public long dateTimetoMilliSec(String dateTime) {
        long milliseconds = 0;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d = f.parse(dateTime);
            milliseconds = d.getTime();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return milliseconds;
    }

    /**
     * Formats the current time to whole seconds. Parsing it back through dateTimetoMilliSec drops
     * the milliseconds, so countdowns step in whole seconds, matching end times written in the
     * same pattern.
     */
    public String getCurrentDateTime() {
        DateFormat newDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        newDate.setLenient(false);
        Date today = new Date();
        return newDate.format(today);
    }

    /**
     * Runs on a new background thread. It matches a case-insensitive substring against make/model,
     * year, location, mileage and fuel type. Null or empty text restores every item. context must
     * be an AppCompatActivity so that filterList is replaced and notifyDataSetChanged runs on the
     * UI thread, where rows are bound. The match runs on a copy of list taken here, and the result
     * of a filter that a later one has overtaken is dropped.
     */
    public void filter(final String text) {
        // Copied on the calling thread, so changes to list while the search runs do not reach this
        // run.
        final List<BidItem> items = new ArrayList<>(list);
        final List<BidItem> found = new ArrayList<>();
        // Token for this run. For example, filter("a") then filter("ab") get runs 1 and 2; if run
        // 1 finishes last, its check sees 1 != 2 and its rows are dropped.
        final int filterRun = ++filterRuns;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If there is no search value, then add all original list items to filter list
                if (TextUtils.isEmpty(text)) {
                    found.addAll(items);

                } else {
                    // The query is lowercased once, and each field is lowercased too, so "DIESEL"
                    // matches a fuel type of "Diesel".
                    String searchText = text.toLowerCase();

                    // Iterate in the original List and add it to filter list...
                    for (BidItem item : items) {
                        // Check if item name contain the search text
                        String makeAndModel = item.getMakeAndModel().toLowerCase();
                        String year = item.getYear().toString().toLowerCase();
                        String location = item.getLocation().toLowerCase();
                        String mileage = item.getMileage().toLowerCase();
                        String fuelType = item.getFuelType().toLowerCase();

                        if (makeAndModel.contains(searchText) || year.contains(searchText) || location.contains(searchText) || mileage.contains(searchText) || fuelType.contains(searchText)) {

                            // Adding the item to filtered list
                            found.add(item);
                        }

                    }
                }

                // Set on UI Thread
                ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (filterRun == filterRuns) {
                            filterList.clear();
                            filterList.addAll(found);
                            // Notify the List that the DataSet has changed...
                            notifyDataSetChanged();
                        }
                    }
                });

            }
        }).start();
    }
}
