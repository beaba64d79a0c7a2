/*
 * Hosts the main screen after login: a toolbar, a navigation drawer built from a RecyclerView
 * menu, and a frame whose content displayFragment swaps. Menu positions follow the order in which
 * loadMenu adds items. Positions 0 to 2 put the auction list, bids and profile fragments in the
 * frame, 3 places a phone call, 4 opens the terms page in ReportWebview, and 5 asks the user to
 * log out. The toolbar toggle and each menu tap toggle the drawer, and Back closes an open drawer
 * before leaving. Logging out clears the "is_login" preference that the push service reads to
 * choose where a tap leads.
 */
package co.in.telvotia.app.olx.screen;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.in.telvotia.app.olx.R;
import co.in.telvotia.app.olx.adapter.SlideMenuAdapter;
import co.in.telvotia.app.olx.fragment.LiveEventsFragment;
import co.in.telvotia.app.olx.fragment.MyBidFragment;
import co.in.telvotia.app.olx.fragment.MyProfileFragment;
import co.in.telvotia.app.olx.model.MenuItem;
import co.in.telvotia.app.olx.utils.Helper;
import co.in.telvotia.app.olx.utils.Preference;

import java.util.ArrayList;
import java.util.List;

public class HomeScreen extends AppCompatActivity {
    protected Toolbar toolbar;
    private DrawerLayout drawer;
    private RecyclerView navigationView;
    private TextView txtToolBarTitle;
    protected ImageView rightToggle;
    private Context context;
    private Helper helper;
    private TextView txtVersionCode;
    /**
     * Holds the last fragment chosen and is kept across calls, so positions that don't assign it
     * leave the previous one here.
     */
    protected Fragment fragment;
    protected Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        context = this;

        // Must run before the listener below, because it assigns rightToggle, drawer and the title
        // view.
        init();

        rightToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                } else {
                    drawer.openDrawer(Gravity.START);
                }

            }
        });
        // savedInstanceState is not checked, so a recreated activity also puts a new
        // LiveEventsFragment in the frame.
        displayFragment(0);
    }

    private void init() {
        helper = new Helper();
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // The toolbar padding and insets are adjusted only when an action bar exists.
        if (null != actionBar) {
            actionBar.setTitle("");
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            toolbar.setPadding(5, 0, 0, 0);
            toolbar.setContentInsetsAbsolute(10, 0);
        }
        // These views are looked up inside the toolbar, so their ids must belong to the toolbar's
        // layout.
        rightToggle = (ImageView) toolbar.findViewById(R.id.right_toggle);
        txtToolBarTitle = (TextView) toolbar.findViewById(R.id.txt_toolbar_title);
        txtVersionCode=(TextView)findViewById(R.id.txtVersionCode);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (RecyclerView) findViewById(R.id.nav_view);
        // Runs last because loadMenu uses navigationView and txtVersionCode, which are assigned
        // just above.
        loadMenu();
    }

    /**
     * Indices must match the item order in loadMenu. Any other position matches no case and then
     * puts the fragment already held back into the frame.
     */
    public void displayFragment(int position) {
        switch (position) {
            case 0:
                fragment = new LiveEventsFragment();
                txtToolBarTitle.setText(R.string.auction_list);
                break;

            case 1:
                fragment = new MyBidFragment();
                txtToolBarTitle.setText(R.string.my_bidding);
                break;
            case 2:
                fragment = new MyProfileFragment();
                txtToolBarTitle.setText(R.string.my_profile);
                break;
            case 3:
                String strMobileNo="5550100199";
                Uri call = Uri.parse("tel:" + strMobileNo);
                Intent callIntent = new Intent(Intent.ACTION_CALL, call);

                // Without the CALL_PHONE grant the method returns silently: no call is made, no
                // permission is requested, and the frame is untouched.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                startActivity(callIntent);
                break;
            case 4:
                intent=new Intent(context,ReportWebview.class);
                String strReportURL="http://auction.example/terms/terms_condition.html";
                intent.putExtra("url",strReportURL);
                startActivity(intent);
                break;
            case 5:
                logoutPopUp();
                break;

        }
        // Positions 3 to 5 start an activity or show a dialog, so the frame keeps its current
        // fragment; a call with position 1, for example, passes and shows MyBidFragment.
        if (position != 5 && position!=4 && position!=3) {
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
            }
        }
    }

    public void logoutPopUp() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setIcon(R.drawable.logo);
        alertDialogBuilder.setTitle(R.string.app_name);
        alertDialogBuilder.setMessage("Do you want to logout? \n");
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cleared before leaving, so later push notification taps open
                        // LoginScreen.
                        Preference.setPrefBoolean(context, "is_login", false);
                        intent = new Intent(HomeScreen.this, LoginScreen.class);
                        startActivity(intent);
                        // Finishing removes HomeScreen from the stack, so Back from LoginScreen
                        // does not return here.
                        finish();
                    }
                });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialogBuilder.show();
    }

    private void loadMenu() {
        navigationView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        navigationView.setLayoutManager(linearLayoutManager);

        List<MenuItem> menuItems = new ArrayList<MenuItem>();
        menuItems.add(new MenuItem("Home", R.drawable.ic_home));

        menuItems.add(new MenuItem("My Bidding", R.drawable.ic_deposite));
        menuItems.add(new MenuItem("My Profile", R.drawable.ic_my_profile));
        menuItems.add(new MenuItem("Customer Support", R.drawable.ic_customer_support));
        menuItems.add(new MenuItem("Terms & Condition", R.drawable.ic_terms));

        menuItems.add(new MenuItem("Logout", R.drawable.ic_logout));


        RecyclerView.Adapter adapter = new SlideMenuAdapter(context, menuItems, new SlideMenuAdapter.onItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // A menu tap normally happens with the drawer open, so this closes it before the
                // selection takes effect.
                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                } else {
                    drawer.openDrawer(Gravity.START);
                }
                displayFragment(pos);

            }
        });

        navigationView.setAdapter(adapter);
        // Helper supplies the version name shown in the drawer.
        txtVersionCode.setText(Helper.getVersionName(context));
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a press while it is closed leaves the activity.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }

    }
}
