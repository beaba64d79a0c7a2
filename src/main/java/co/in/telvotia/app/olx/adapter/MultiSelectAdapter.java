/*
 * Shows selectable titles in a list whose ticks mirror the lowercased titles in the static
 * MultiSelectionScreen.selectionList. Rows are drawn from the field list, while filterList keeps
 * an unfiltered copy that every search starts from. A row tap flips the item's tick and adds or
 * removes its title in selectionList. SelectionFilter matches titles case-insensitively and
 * rebuilds both list and the adapter's own items, reading ticks back from selectionList, so
 * selections survive searches.
 */
package co.in.telvotia.app.olx.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.in.telvotia.app.olx.R;
import co.in.telvotia.app.olx.model.SelectionItem;
import co.in.telvotia.app.olx.screen.MultiSelectionScreen;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectAdapter extends ArrayAdapter<SelectionItem> implements Filterable{

    private Context context;
    /**
     * The rows getView reads: a copy of the constructor's list at first, then the latest filter
     * result.
     */
    private List<SelectionItem> list;
    /**
     * The unfiltered copy made in the constructor and never reassigned, so an empty query restores
     * every title.
     */
    private List<SelectionItem> filterList;
    /**
     * Created on first use and then reused for every query.
     */
    private SelectionFilter filter;

    public MultiSelectAdapter(@NonNull Context context, List<SelectionItem> list) {
        super(context, R.layout.multi_selection_row_view, list);
        this.context = context;
        this.list = new ArrayList<>();
        this.list.addAll(list);
        this.filterList = new ArrayList<>();
        this.filterList.addAll(list);
    }

    @Override
    @NonNull
    public Filter getFilter() {
        if (filter == null)
            filter = new SelectionFilter();
        return filter;
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder = null;
        try {
            // A recycled row already carries its ViewHolder as a tag; a new row is inflated and
            // tagged once.
            if (convertView != null) {
                rowView = convertView;
                viewHolder = (ViewHolder) rowView.getTag();
            } else {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.multi_selection_row_view, null);

                viewHolder = new ViewHolder(rowView);
                rowView.setTag(viewHolder);
            }

            // The position is stored as the layout's id so the click listener can read it back
            // from the view.
            viewHolder.getLayout().setId(position);
            viewHolder.getListTitle().setText(list.get(position).getTitle());
            viewHolder.getCheckBoxValue().setChecked(list.get(position).isChecked());
            // Disabled, so the checkbox only displays the tick, which the row layout's listener
            // changes.
            viewHolder.getCheckBoxValue().setEnabled(false);

            viewHolder.getLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // pos indexes list, which holds the filtered rows after a search, so the tick
                    // changes on the item shown.
                    int pos = v.getId();
                    if (list.get(pos).isChecked()) {
                        list.get(pos).setChecked(false);
                        // Titles are stored lowercased, so this removal and the filter's contains
                        // checks do not depend on a title's case.
                        if (MultiSelectionScreen.selectionList.size() > 0) {
                            MultiSelectionScreen.selectionList.remove(list.get(pos).getTitle().toLowerCase());
                        }
                    } else {
                        list.get(pos).setChecked(true);
                        MultiSelectionScreen.selectionList.add(list.get(pos).getTitle().toLowerCase());
                    }
                    // Redraws the rows so the checkbox shows the new tick.
                    notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Looks each view up on first access and caches it, so a recycled row does not search its
     * hierarchy again.
     */
    private class ViewHolder {
        private TextView txtListTitle;
        private CheckBox checkBox;
        private LinearLayout layout;
        private View rootView;

        private ViewHolder(View rootView) {
            this.rootView = rootView;
        }

        private TextView getListTitle() {
            if (txtListTitle == null) {
                txtListTitle = rootView.findViewById(R.id.list_title);
            }
            return txtListTitle;
        }

        private CheckBox getCheckBoxValue() {
            if (checkBox == null) {
                checkBox = rootView.findViewById(R.id.chk_box);
            }
            return checkBox;
        }

        private LinearLayout getLayout() {
            if (layout == null) {
                layout = rootView.findViewById(R.id.layout);
            }
            return layout;
        }
    }

    private class SelectionFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Upper-casing both the query and each title makes the match case-insensitive: "es"
            // finds "Diesel".
            charSequence = charSequence.toString().toUpperCase();
            FilterResults oReturn = new FilterResults();
            if (charSequence.length() > 0) {
                // Each search starts from the full filterList, so the result does not depend on
                // the previous query.
                List<SelectionItem> results = new ArrayList<>(filterList);
                final List<SelectionItem> nItemsList = new ArrayList<>();

                for (int i = 0, l = results.size(); i < l; i++) {
                    if (results.get(i).getTitle().toUpperCase().contains(charSequence)) {
                        // Each match is a new item whose tick comes from selectionList, not from
                        // the original item.
                        SelectionItem item = new SelectionItem();

                        if (MultiSelectionScreen.selectionList.contains(results.get(i).getTitle().toLowerCase())) {
                            item.setChecked(true);
                        } else {
                            item.setChecked(false);
                        }
                        item.setTitle(results.get(i).getTitle());
                        nItemsList.add(item);
                    }
                }
                oReturn.count = nItemsList.size();
                oReturn.values = nItemsList;
            } else {
                // An empty query returns the original items themselves; publishResults then resets
                // their ticks from selectionList.
                List<SelectionItem> results = new ArrayList<>(filterList);

                oReturn.count = results.size();
                oReturn.values = results;
            }

            return oReturn;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            if (filterResults.values != null) {
                // list becomes the filter result, and clear() plus add() give the adapter's own
                // storage one item per entry of list, so getCount matches the positions getView
                // reads.
                list = (ArrayList<SelectionItem>) filterResults.values;
                clear();
                for (int i = 0; i < list.size(); i++) {
                    SelectionItem item = new SelectionItem();

                    if (MultiSelectionScreen.selectionList.contains(list.get(i).getTitle().toLowerCase())) {
                        item.setChecked(true);
                    } else {
                        item.setChecked(false);
                    }
                    item.setTitle(list.get(i).getTitle());
                    // getView reads list, whose rows may be the unfiltered originals with ticks
                    // from before a search, so they take the tick from selectionList too.
                    list.get(i).setChecked(item.isChecked());
                    add(item);
                    notifyDataSetChanged();
                }
            }
        }
    }
}
