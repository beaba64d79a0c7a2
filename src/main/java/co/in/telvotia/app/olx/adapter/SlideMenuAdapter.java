/*
 * Binds each MenuItem of the list to a layout_menu_item row. The ViewHolder looks up the row's
 * views once; onBindViewHolder fills them and sets a click handler that calls the constructor's
 * listener.
 */
package co.in.telvotia.app.olx.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.in.telvotia.app.olx.R;
import co.in.telvotia.app.olx.model.MenuItem;

import java.util.List;

/**
 * Drawer rows, one per MenuItem. A tap reports the row's position to the listener.
 */
public class SlideMenuAdapter extends RecyclerView.Adapter<SlideMenuAdapter.ViewHolder> {

    protected Context context;
    /**
     * Held by reference, not copied: changes to the caller's list show only after the adapter is
     * notified.
     */
    private List<MenuItem> list;
    private onItemClickListener listener;

    public interface onItemClickListener {
        void onItemClick(int pos);
    }

    public SlideMenuAdapter(Context context, List<MenuItem> list, onItemClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false gives the row the parent's layout params while leaving the
        // attaching to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_menu_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        MenuItem item = list.get(position);
        holder.menuIcon.setImageResource(item.getIcon());
        holder.menuTitle.setText(item.getTitle());

        // A recycled view gets a new listener on each bind, replacing the one for its old item.
        holder.menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not captured from position, so it stays right
                // after items move; it can be RecyclerView.NO_POSITION while an update is pending.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout menuLayout;
        protected ImageView menuIcon;
        protected TextView menuTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            menuLayout = (LinearLayout) itemView.findViewById(R.id.menu_layout);
            menuIcon = (ImageView) itemView.findViewById(R.id.menu_icon);
            menuTitle = (TextView) itemView.findViewById(R.id.menu_title);
        }
    }
}
