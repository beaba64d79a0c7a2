/*
 * Lets the user pick several values from a list loaded from the server, and the flag extra chooses
 * which list: 2 loads makes, 3 auction locations and 4 registered locations. Earlier choices
 * arrive as a comma-separated value extra and are parsed into the static selectionList. When the
 * reply is turned into SelectionItem rows for a MultiSelectAdapter, that list decides which rows
 * start checked. A search field filters the adapter as the user types. Done packs selectionList
 * into a quoted, comma-separated string plus a count and returns both with RESULT_OK.
 */
package co.in.telvotia.app.olx.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.in.telvotia.app.olx.R;
import co.in.telvotia.app.olx.adapter.MultiSelectAdapter;
import co.in.telvotia.app.olx.connecivity.Connection;
import co.in.telvotia.app.olx.connecivity.NetworkRequest;
import co.in.telvotia.app.olx.model.SelectionItem;
import co.in.telvotia.app.olx.utils.Helper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiSelectionScreen extends AppCompatActivity implements View.OnClickListener {
    protected Toolbar toolbar;
    private TextView txtToolBarTitle;
    private TextView txtEmpty;
    private ListView listSpinner;
    private ImageView imgBack;
    protected Context context;
    private Intent intent;
    private Helper helper;
    private TextView txtDone;
    /**
     * These are the rows built from the last reply, handed to the adapter in setAdapterChange.
     */
    public List<SelectionItem> multiList;
    private MultiSelectAdapter multiSelectionAdapter;
    /**
     * Public and static, and filled with lowercase tokens by getSelectedValue. onCreate replaces
     * it with a new list, so choices from an earlier opening do not carry over. Done reads
     * whatever it holds at that moment.
     */
    public static List<String> selectionList;
    private EditText edtxtSearch;
    private SelectionItem item;
    /**
     * The flag chooses the endpoint in onCreate and also the reply array that loadValue parses.
     */
    private int flagPosition;
    private String title;
    private String value;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        helper = new Helper();
        setContentView(R.layout.activity_multi_selection_screen);
        // A missing flag gives 0, which matches no case below.
        flagPosition = getIntent().getIntExtra("flag", 0);
        // init must run first, since the switch below uses txtDone and loadValue's callbacks use
        // the list and empty views.
        init();
        // Both lists are created before the switch because getSelectedValue fills selectionList
        // and the reply appends to multiList.
        selectionList = new ArrayList<>();
        multiList = new ArrayList<>();
        // A flag outside 2 to 4 leaves title null, loads nothing and never makes Done visible
        // here.
        switch (flagPosition) {

            case 2:
                title = "Make";
                getSelectedValue();
                txtDone.setVisibility(View.VISIBLE);
                loadValue("make", new JSONObject());
                break;

            case 3:
                title = "Auction Location";
                txtDone.setVisibility(View.VISIBLE);
                getSelectedValue();
                loadValue("location", new JSONObject());
                break;

            case 4:
                title = "Registered Location";
                txtDone.setVisibility(View.VISIBLE);
                getSelectedValue();
                loadValue("registerIn", new JSONObject());
                break;

        }
        // This replaces the placeholder title that init set.
        txtToolBarTitle.setText(title);
        edtxtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // There is no adapter until a list has loaded.
                if (multiSelectionAdapter != null)
                    multiSelectionAdapter.getFilter().filter(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        imgBack.setOnClickListener(this);
        txtDone.setOnClickListener(this);
    }

    // Selected value and values add to selection list
    private void getSelectedValue() {
        // For example, "'Honda', 'NA',Bajaj" becomes "honda, na,bajaj" after lowercasing and quote
        // removal. It splits on commas and their surrounding spaces into honda, na and bajaj, and
        // only honda and bajaj are added.
        value = getIntent().getStringExtra("value");
        if (value.length() > 0) {               //  validate the string
            value = value.toLowerCase().replaceAll("'", "");
            // This is checked again because removing quotes can empty the string, e.g. "''".
            if (value.length() > 0) {
                // skip the "NA" placeholder entries
                for (String token : value.split("\\s*,\\s*")) {
                    if (!token.equals("na")) {
                        selectionList.add(token);
                    }
                }
            }
        }

    }

    /**
     * Posts jsonObject to apiName and, on a Success status, appends rows from the array for the
     * current flag, then builds a new adapter. An empty array shows the empty view, and a
     * non-Success status changes no view.
     */
    private void loadValue(String apiName, JSONObject jsonObject) {
        if (Connection.isAvailable(context)) {
            NetworkRequest networkRequest = new NetworkRequest(context, new NetworkRequest.CallBackInterface() {
                @Override
                public void onRequestSuccess(JSONObject response) {
                    try {
                        String status = response.getString("status");
                        if (status.equalsIgnoreCase("Success")) {
                            switch (flagPosition) {
                                case 2:
                                    JSONArray makeArray = response.getJSONArray("arrayMake");
                                    if (makeArray.length() > 0) {
                                        hideEmptyView();
                                        for (int i = 0; i < makeArray.length(); i++) {
                                            String str = makeArray.get(i).toString().trim();
                                            // Blank and NA entries are dropped whatever their
                                            // case. A row starts checked when its lowercase text
                                            // is in selectionList, e.g. "Honda" matches "honda".
                                            if (str.length() > 0 && !str.equalsIgnoreCase("NA")) {
                                                item = new SelectionItem();
                                                item.setTitle(str);
                                                if (selectionList.contains(str.toLowerCase()))
                                                    item.setChecked(true);
                                                else
                                                    item.setChecked(false);
                                                multiList.add(item);

                                            }
                                        }
                                        setAdapterChange();
                                    } else {
                                        showEmptyView();
                                    }
                                    break;

                                case 3:
                                    // Cases 3 and 4 both read arrayLocation. They differ only by
                                    // endpoint and by case 4 upper-casing the shown title.
                                    JSONArray auctionLocationArray = response.getJSONArray("arrayLocation");
                                    if (auctionLocationArray.length() > 0) {
                                        hideEmptyView();
                                        for (int i = 0; i < auctionLocationArray.length(); i++) {
                                            String str = auctionLocationArray.get(i).toString().trim();
                                            if (str.length() > 0 && !str.equalsIgnoreCase("NA")) {
                                                item = new SelectionItem();
                                                item.setTitle(str);
                                                if (selectionList.contains(str.toLowerCase()))
                                                    item.setChecked(true);
                                                else
                                                    item.setChecked(false);
                                                multiList.add(item);
                                            }
                                        }
                                        setAdapterChange();
                                    } else {
                                        showEmptyView();
                                    }

                                    break;

                                case 4:
                                    JSONArray regLocationArray = response.getJSONArray("arrayLocation");
                                    if (regLocationArray.length() > 0) {
                                        hideEmptyView();
                                        for (int i = 0; i < regLocationArray.length(); i++) {
                                            String str = regLocationArray.get(i).toString().trim();
                                            if (str.length() > 0 && !str.equalsIgnoreCase("NA")) {
                                                item = new SelectionItem();
                                                // Only registered locations are shown in upper case;
                                                // the check still compares the lowercase text.
                                                item.setTitle(str.toUpperCase());
                                                if (selectionList.contains(str.toLowerCase()))
                                                    item.setChecked(true);
                                                else
                                                    item.setChecked(false);
                                                multiList.add(item);
                                            }
                                        }
                                        setAdapterChange();
                                    } else {
                                        showEmptyView();
                                    }
                                    break;

                            }
                        }

                    } catch (JSONException e) {
                        // A missing status or array key is handled like an empty reply.
                        e.printStackTrace();
                        showEmptyView();
                    }

                }

                @Override
                public void onRequestFailed(String failureMessage) {
                    helper.showToast(context, failureMessage);
                    // A failed request also shows the empty view and disables search.
                    showEmptyView();
                }
            }, jsonObject, apiName, "POST");
            networkRequest.execute();
        } else {
            // Offline, no request is sent and no row is added.
            helper.showNetworkError(context);
        }
    }

    private void setAdapterChange() {
        // A new adapter is made on each load. The search watcher filters through this field, so it
        // must point at the adapter on screen.
        multiSelectionAdapter = new MultiSelectAdapter(context, multiList);
        listSpinner.setAdapter(multiSelectionAdapter);
    }

    private void showEmptyView() {
        txtEmpty.setVisibility(View.VISIBLE);
        listSpinner.setVisibility(View.GONE);
        // Search is disabled while there is nothing to filter.
        edtxtSearch.setEnabled(false);
    }

    private void hideEmptyView() {
        txtEmpty.setVisibility(View.GONE);
        listSpinner.setVisibility(View.VISIBLE);
        edtxtSearch.setEnabled(true);
    }

    private void init() {
        try {
            toolbar = (Toolbar) findViewById(R.id.tool_bar);
            txtToolBarTitle = (TextView) toolbar.findViewById(R.id.txt_toolbar_title);
            imgBack = (ImageView) toolbar.findViewById(R.id.img_back);
            txtDone = (TextView) toolbar.findViewById(R.id.txt_done);
            imgBack.setVisibility(View.VISIBLE);
           // This placeholder title is overwritten in onCreate once the flag is known.
           txtToolBarTitle.setText(R.string.register);
            txtEmpty = (TextView) findViewById(R.id.txt_empty);
            listSpinner = (ListView) findViewById(R.id.list_view);
            edtxtSearch = (EditText) findViewById(R.id.edtxt_search);

        } catch (Exception e) {
            // Any exception while binding views is only printed, and onCreate carries on.
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // Finishing without setResult gives the caller RESULT_CANCELED.
                finish();
                break;
            case R.id.txt_done:
                String brand = "";
                // For example, honda and bajaj build "'HONDA','BAJAJ'," and the trailing comma is
                // cut, giving "'HONDA','BAJAJ'" with count 2. An empty list returns "" and 0.
                if (selectionList.size() > 0) {
                    StringBuilder b = new StringBuilder();
                    for (String s : selectionList) {
                        b.append("'");
                        b.append(s.toUpperCase());
                        b.append("'");
                        b.append(",");
                    }
                    brand = b.length() > 0 ? b.substring(0, b.length() - 1) : "";
                }
                intent = new Intent();
                intent.putExtra("result", brand);
                intent.putExtra("count", selectionList.size());
                setResult(RESULT_OK, intent);
                finish();
                // This is called right after finish so that this exit uses the slide animations.
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
        }
    }
}
