/*
 * Lists strings as tappable rows and reports the tapped string to an onItemClickListener. The
 * constructor copies the given strings into list, the full set, and into filterList, the rows
 * shown. filter() rebuilds filterList from list on a worker thread and refreshes the view on the
 * UI thread.
 */
package co.in.telvotia.app.olx.adapter;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.in.telvotia.app.olx.R;

import java.util.ArrayList;
import java.util.List;

public class SelectionAdapter extends RecyclerView.Adapter<SelectionAdapter.ViewHolder> {

    private Context context;
    private onItemClickListener listener;
    private List<String> list, filterList;
    /**
     * Counts filter() calls on the UI thread, so only the latest filter's rows are shown.
     */
    private int filterRuns;

    public SelectionAdapter(Context context, List<String> list, onItemClickListener listener) {
        this.context = context;
        // A private copy, so later changes to the caller's list never reach this adapter.
        this.list = new ArrayList<>();
        this.list.addAll(list);
        this.filterList = new ArrayList<>();
        this.filterList.addAll(this.list);
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selection_row_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.txtListTitle.setText(filterList.get(position));

        // The position is stored as the view id, so the click handler looks up the entry in
        // filterList when the row is tapped.
        holder.layout.setId(position);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener, taps do nothing.
                if (listener != null)
                    listener.onItemClick(filterList.get(view.getId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the filtered rows, not the full list.
        return filterList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtListTitle;
        private LinearLayout layout;

        private ViewHolder(View view) {
            super(view);
            txtListTitle = view.findViewById(R.id.list_title);
            layout = view.findViewById(R.id.layout);
        }
    }

    public interface onItemClickListener {
        void onItemClick(String value);
    }


    /**
     * Picks entries on a new thread using a case-insensitive substring match. Empty or null
     * input shows every entry. The context must be an AppCompatActivity: filterList is replaced on
     * the UI thread, where rows are bound, and the result of a filter that a later one has
     * overtaken is dropped.
     */
    public void filter(final String filterValue) {
        final List<String> found = new ArrayList<>();
        final int filterRun = ++filterRuns;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(filterValue))
                    found.addAll(list);
                else {
                    for (String x : list) {
                        // Both sides are lowered, so "PUN" matches "Pune".
                        if (x.toLowerCase().contains(filterValue.toLowerCase()))
                            found.add(x);
                    }
                }
                ((AppCompatActivity) context)
                        .runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Drops this result if filter() has been called again since, so a
                                // slower, earlier search cannot replace a newer one.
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
}
