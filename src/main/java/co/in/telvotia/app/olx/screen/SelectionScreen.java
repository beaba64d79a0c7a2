/*
 * Generic picker screen whose contents depend on the int extra "flag": 1 fills the list at once
 * from the india_states string array, and 5 fetches locations from the "masterLocation" endpoint.
 * Either source fills the shared list and then builds a SelectionAdapter on it. A tapped item is
 * returned to the caller under "result" with RESULT_OK, and the screen finishes. The search box
 * filters through the adapter once one exists. showEmptyView and hideEmptyView swap between the
 * empty message and the list, and turn the search box on or off to match.
 */
package co.in.telvotia.app.olx.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.in.telvotia.app.olx.R;
import co.in.telvotia.app.olx.adapter.SelectionAdapter;
import co.in.telvotia.app.olx.connecivity.Connection;
import co.in.telvotia.app.olx.connecivity.NetworkRequest;
import co.in.telvotia.app.olx.model.SelectionItem;
import co.in.telvotia.app.olx.utils.Helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectionScreen extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Backing data for the adapter. It is filled completely before setAdapter is called, for both
     * sources.
     */
    protected List<String> list;
    protected LinearLayoutManager layoutManager;
    private EditText edtxtSearch;
    private RecyclerView listSpinner;
    private Helper helper;
    private String title;
    protected Context context;
    /**
     * Read once in onCreate. It selects both the data source and the title, and decides which
     * cases the search and network callbacks act on.
     */
    private int flagPosition;
    private SelectionAdapter adapter;
    private String value;
    private TextView txtToolBarTitle;
    private ImageView imgBack;
    private TextView txtDone;
    private Intent intent;
    private TextView txtEmpty;
    private SelectionItem item;
    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        helper = new Helper();
        setContentView(R.layout.activity_selection_screen);

        // A missing extra gives 0, which hits the default branch: no list is loaded and the title
        // text ends up empty because title stays null.
        flagPosition = getIntent().getIntExtra("flag", 0);
        // init sets a placeholder toolbar title, which is replaced by the chosen title a few lines
        // later.
        init();
        list = new ArrayList<>();
        switch (flagPosition)
        {
            case 1:
                title = "State";
                String[] states = context.getResources().getStringArray(R.array.india_states);
                // Arrays.asList gives a fixed-size view. Copying it into the ArrayList keeps list
                // growable for the shared code path.
                List<String> stateList = Arrays.asList(states);
                list.addAll(stateList);
                setAdapter();
                break;
            case 5:
                title = "Location";
                // Asynchronous: the title is set right away, but the adapter only appears once the
                // response arrives.
                loadValue("masterLocation", new JSONObject());
                break;
            default:
                break;
        }
        txtToolBarTitle.setText(title);

        edtxtSearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // There is no adapter until a list has loaded.
                if (adapter == null)
                    return;
                // Only flags 1 and 5 ever create an adapter, so these are the only cases that
                // filter.
                switch (flagPosition)
                {
                    case 1:
                        adapter.filter(s.toString());
                        break;
                    case 5:
                        adapter.filter(s.toString());
                        break;
                }

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        imgBack.setOnClickListener(this);
        txtDone.setOnClickListener(this);
    }

    private void setAdapter()
    {
        // A new adapter replaces any earlier one each call, and the click callback ends the screen
        // with the chosen value.
        adapter = new SelectionAdapter(context, list, new SelectionAdapter.onItemClickListener() {
            @Override
            public void onItemClick(String value)
            {
                intent = new Intent();
                intent.putExtra("result", value);
                setResult(RESULT_OK, intent);
                finish();
                // Runs after finish() to play the reverse slide, mirroring the slide the caller
                // used to open this screen.
                SelectionScreen.this.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });
        listSpinner.setAdapter(adapter);
    }

    private void loadValue(String key, JSONObject jsonObject)
    {

        if (Connection.isAvailable(context))
        {
            new NetworkRequest(context, new NetworkRequest.CallBackInterface()
            {
                @Override
                public void onRequestSuccess(JSONObject result)
                {
                    try
                    {
                        // A status other than Success sets no adapter and no empty view, leaving
                        // the list area blank.
                        if (result.getString("status").equalsIgnoreCase("Success"))
                        {
                            JSONArray valueArray;
                            switch (flagPosition)
                            {
                                case 5:
                                    valueArray = result.getJSONArray("arrayLocation");
                                    // The length test runs before blank and "NA" entries are
                                    // dropped. For example, ["NA", " "] still shows the list and
                                    // enables search, but with zero rows.
                                    if (valueArray.length() > 0)
                                    {
                                        hideEmptyView();
                                        for (int i = 0; i < valueArray.length(); i++)
                                        {
                                            // toString() lets non-string entries such as numbers
                                            // appear as text. Trimming ensures that
                                            // whitespace-only entries count as blank.
                                            String value = valueArray.get(i).toString().trim();
                                            if(value.length() > 0 && !value.equalsIgnoreCase("NA"))
                                            list.add(value);
                                        }
                                        setAdapter();
                                    } else
                                    {
                                        showEmptyView();
                                    }
                                    break;

                            }
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                        // A malformed reply, such as one missing "arrayLocation", shows the empty
                        // view instead of a list.
                        showEmptyView();
                    }
                }

                @Override
                public void onRequestFailed(String Message)
                {
                    helper.showToast(context, Message);
                    showEmptyView();
                }
            }, jsonObject, key, "POST").execute();
        } else
        {
            // When offline no request is made and the empty view is not shown, so only the network
            // error appears.
            helper.showNetworkError(context);
        }
    }

    private void showEmptyView()
    {
        txtEmpty.setVisibility(View.VISIBLE);
        listSpinner.setVisibility(View.GONE);
        // Search is disabled because there is nothing to filter and no adapter to receive the
        // text.
        edtxtSearch.setEnabled(false);
    }

    private void hideEmptyView()
    {
        txtEmpty.setVisibility(View.GONE);
        listSpinner.setVisibility(View.VISIBLE);
        edtxtSearch.setEnabled(true);
    }

    private void init()
    {
        try
        {
            toolbar = (Toolbar) findViewById(R.id.tool_bar);
            // Toolbar children are looked up inside the toolbar view, and the remaining views in
            // the activity layout. Any exception is only printed.
            txtToolBarTitle = (TextView) toolbar.findViewById(R.id.txt_toolbar_title);
            imgBack = (ImageView) toolbar.findViewById(R.id.img_back);
            txtDone = (TextView) toolbar.findViewById(R.id.txt_done);
            imgBack.setVisibility(View.VISIBLE);
            txtToolBarTitle.setText(R.string.register);

            txtEmpty = (TextView) findViewById(R.id.txt_empty);
            listSpinner = (RecyclerView) findViewById(R.id.recycler_view);
            layoutManager = new LinearLayoutManager(context);
            listSpinner.setLayoutManager(layoutManager);
            edtxtSearch = (EditText) findViewById(R.id.edtxt_search);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view)
    {
        // Back finishes without setResult, so the caller receives RESULT_CANCELED and no data.
        switch (view.getId())
        {
            case R.id.img_back:
                finish();
                break;
        }
    }
}
