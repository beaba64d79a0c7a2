/*
 * Shows the user's bids as RecyclerView rows and asks for more rows as the user scrolls. The
 * constructor keeps the caller's list as the full set and shows a copy of it in filterList, which
 * getItemCount and onBindViewHolder read. When the RecyclerView has a linear layout manager, a
 * scroll listener asks the OnLoadMoreListener for more rows near the end. It then stays quiet
 * until setLoaded is called. filter rebuilds filterList from list on a worker thread. Tapping a
 * row or its image opens the report or image pager screen, with the item's link as the "url"
 * extra.
 */
package co.in.telvotia.app.olx.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.in.telvotia.app.olx.R;
import co.in.telvotia.app.olx.lazyloader.ImageLoaders;
import co.in.telvotia.app.olx.model.MyBiddingItem;
import co.in.telvotia.app.olx.model.OnLoadMoreListener;
import co.in.telvotia.app.olx.screen.ImageSlider;
import co.in.telvotia.app.olx.screen.ReportWebview;
import co.in.telvotia.app.olx.utils.Helper;

import java.util.ArrayList;
import java.util.List;

public class MyBiddingAdapter extends RecyclerView.Adapter<MyBiddingAdapter.ViewHolder> {

    protected Context context;
    /**
     * list is the caller's own list, not a copy, so items the caller adds later are seen by the
     * next filter() call; filterList holds the rows actually shown.
     */
    private List<MyBiddingItem> list, filterList;
    /**
     * Counts filter() calls on the UI thread, so only the latest filter's rows are shown.
     */
    private int filterRuns;

    private Helper helper;

    private OnLoadMoreListener onLoadMoreListener;
    /**
     * True from the moment a load-more is fired until setLoaded() is called; it blocks further
     * requests in between.
     */
    private boolean loading;
    private int totalItemCount, lastVisibleItem, visibleThreshold = 1;

    public MyBiddingAdapter(Context context, List<MyBiddingItem> list, RecyclerView recyclerView) {

        helper = new Helper();

        this.context = context;
        this.list = list;

        filterList = new ArrayList<>();
        filterList.addAll(this.list);

        // Paging is wired only when a LinearLayoutManager (or a subclass) is set before this
        // constructor runs; with any other layout manager, onLoadMore is never called.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                        }

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            // The layout manager's item count equals getItemCount(), that is the
                            // size of filterList, not of list.
                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                            // With a threshold of 1 this fires only once the final row is visible:
                            // with 20 rows, a last visible position of 18 gives 20 <= 19 (false),
                            // and 19 gives 20 <= 20 (true).
                            if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                if (onLoadMoreListener != null)
                                    onLoadMoreListener.onLoadMore(totalItemCount);

                                // Set even when no listener is attached, so a listener set later
                                // gets nothing until setLoaded() is called.
                                loading = true;
                            }
                        }
                    });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_my_bidding_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final MyBiddingItem item = filterList.get(position);

        holder.mainLayout.setId(position);

        holder.txtMake.setText(item.getMakeAndModel());
        // A "Win" status, in any case, shows the like icon, green bid text and the bid date; any
        // other status shows the dislike icon, red text and the current bid.
        holder.imgLike.setImageResource(item.getWinStatus().equalsIgnoreCase("Win") ? R.drawable.ic_like : R.drawable.ic_dislike);

        // A null quote shows as 0.
        String yourQuote = item.getYourQuote() != null ? "My Bid : ₹ " + helper.getCurrency(item.getYourQuote()) : "My Bid : ₹ 0";
        String currentQuote;
        if (item.getWinStatus().equalsIgnoreCase("Win")) {
            // Only the part before the first space is kept; it is read as yyyy-MM-dd and shown
            // again as MMM dd, yyyy.
            String[] date = item.getBidDateAndTime().split(" ");
            currentQuote = "Bid Date : " + helper.getConvertDate(date[0], "yyyy-MM-dd", "MMM dd, yyyy");
        } else {
            currentQuote = "Current Bid : ₹ " + helper.getCurrency(item.getCurrentQuote());
        }
        holder.txtYourQuote.setText(yourQuote);
        holder.txtYourQuote.setTextColor(ContextCompat.getColor(context, item.getWinStatus().equalsIgnoreCase("Win") ? R.color.green : R.color.red));

        holder.txtCurrentQuote.setText(currentQuote);

        holder.txtYear.setText(item.getYear());
        holder.txtLocation.setText(item.getLocation());

        holder.txtKms.setText(item.getMileage());
        holder.txtFuel.setText(item.getFuelType());

        // A new ImageLoaders is created on every bind, and the URL is first passed through
        // Helper.replaceStringURL.
        ImageLoaders loader = new ImageLoaders(context);
        loader.DisplayImage(Helper.replaceStringURL(item.getImageLink()), holder.imgVehicle);

        holder.imgVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "NA" marks a missing gallery link, so the tap then does nothing; item is the one
                // captured at bind time, not looked up again by position.
                if (!item.getDetailedImageLink().equals("NA")) {
                    Intent intent = new Intent(context, ImageSlider.class);
                    intent.putExtra("url", item.getDetailedImageLink());
                    context.startActivity(intent);
                }
            }
        });

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same "NA" rule applies to the valuation report, which opens in
                // ReportWebview.
                if (!item.getAivaluationReport().equals("NA")) {
                    Intent intent = new Intent(context, ReportWebview.class);
                    intent.putExtra("url", item.getAivaluationReport());
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Call this once the rows from onLoadMore have been added; until then, scrolling never asks
     * for more.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        // Counts the filtered rows, not the full list.
        return (filterList != null ? filterList.size() : 0);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mainLayout;

        private ImageView imgVehicle;
        private TextView txtMake;

        private ImageView imgLike;
        private TextView txtYourQuote, txtCurrentQuote;

        private TextView txtYear, txtLocation;
        private TextView txtKms, txtFuel;

        ViewHolder(View view) {
            super(view);
            mainLayout = (LinearLayout) view.findViewById(R.id.main_layout);

            imgVehicle = (ImageView) view.findViewById(R.id.img_vehicle);
            txtMake = (TextView) view.findViewById(R.id.txt_make);

            imgLike = (ImageView) view.findViewById(R.id.img_like);
            txtYourQuote = (TextView) view.findViewById(R.id.txt_your_quote);
            txtCurrentQuote = (TextView) view.findViewById(R.id.txt_current_quote);

            txtYear = (TextView) view.findViewById(R.id.txt_year);
            txtLocation = (TextView) view.findViewById(R.id.txt_location);

            txtKms = (TextView) view.findViewById(R.id.txt_kms);
            txtFuel = (TextView) view.findViewById(R.id.txt_fuel);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are only positions in filterList, so the same item gets a different id after a
        // filter moves it.
        return position;
    }

    /**
     * Picks rows on a new thread. An empty or null value restores every item. Otherwise
     * it keeps items whose make and model, agreement number, listing id, year or location contains
     * the value, ignoring case. The context must be an AppCompatActivity so filterList is replaced
     * and the refresh is done on the UI thread, where rows are bound. The match runs on a copy of
     * list taken here, and the result of a filter that a later one has overtaken is dropped.
     */
    public void filter(final String filterValue) {
        // The copy is taken on the calling thread, so the worker iterates its own list rather than
        // the caller's.
        final List<MyBiddingItem> items = new ArrayList<>(list);
        final List<MyBiddingItem> found = new ArrayList<>();
        final int filterRun = ++filterRuns;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(filterValue))
                    found.addAll(items);
                else {
                    // The value is lowered once; each item's five fields are lowered and searched
                    // for it as a substring, so "mum" matches a location of "Mumbai".
                    String lowerValue = filterValue.toLowerCase();
                    for (MyBiddingItem x : items) {
                        String makeAndModel = x.getMakeAndModel().toLowerCase();
                        String agreementNo = x.getAgreementNo().toLowerCase();
                        String auctionListingId = x.getAuctionListingId().toLowerCase();
                        String year = x.getYear().toLowerCase();
                        String location = x.getLocation().toLowerCase();

                        if (makeAndModel.contains(lowerValue) || agreementNo.contains(lowerValue) ||
                                auctionListingId.contains(lowerValue) || year.contains(lowerValue) ||
                                location.contains(lowerValue)) {

                            found.add(x);
                        }
                    }
                }
                ((AppCompatActivity) context)
                        .runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Example: filter("a") then filter("ab") get runs 1 and 2; if run
                                // 1 finishes last, filterRuns is already 2, so its result is
                                // discarded.
                                if (filterRun == filterRuns) {
                                    filterList.clear();
                                    filterList.addAll(found);
                                    notifyDataSetChanged();
                                }
                            }
                        });
            }

        }).start();
    }

    public interface onItemClickListener {
        void onItemClick(MyBiddingItem item);
    }


}
