/*
 * Profile screen for a logged-in buyer that shows and edits account details and vehicle-search
 * preferences. After attach, it posts the stored user id to "myAccount", fills read-only fields
 * from the reply, and caches the preference strings. The edit icon unlocks the fields. Update
 * validates them and posts to "updateAccDetails". A preference dialog turns checkbox lists and
 * multi-selection results into comma strings that are posted to "addPreference". The string fields
 * make, auctionLocation, regLocation, kms, noOfOwner and ageOfCar carry state between the server
 * reply, the dialog and the selection screens. The dialog's views stay null until
 * showPreferenceDialog has run.
 */
package co.in.telvotia.app.olx.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.in.telvotia.app.olx.R;
import co.in.telvotia.app.olx.connecivity.Connection;
import co.in.telvotia.app.olx.connecivity.NetworkRequest;
import co.in.telvotia.app.olx.screen.HomeScreen;
import co.in.telvotia.app.olx.screen.MultiSelectionScreen;
import co.in.telvotia.app.olx.screen.SelectionScreen;
import co.in.telvotia.app.olx.utils.Helper;
import co.in.telvotia.app.olx.utils.Preference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the IDE's possible-null warnings across the class, such as those for getWindow() and
 * findViewById results.
 */
@SuppressWarnings("ConstantConditions")
public class MyProfileFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Set in onAttach and used for preferences, toasts and network requests; also cast to
     * HomeScreen and AppCompatActivity, so the host must be both.
     */
    private Context context;
    private EditText edtxtName;
    private TextView txtUserName, txtLimitPrice, txtQuote, txtWon, txtLocation, txtPhone;
    private EditText txtPassword, txtTax, txtMail;
    private TextView txtMake, txtAuctionLocation, txtRegLocation;
    /**
     * imgEye is a checkbox that toggles password visibility. The owner and the other preference
     * checkboxes are bound only inside showPreferenceDialog.
     */
    protected CheckBox imgEye, chkBoxSingleOwner, chkBoxTwoOwner, chkBoxAboveThreeOwner;
    protected CheckBox chkBoxKmsBelow50, chkBoxKms50To100, chkBoxKmsAbove100, chboxAgeOne, chboxAgeTwo, chboxAgeThree;
    private ImageView imgEdit;
    private Button btnUpdate, btnLogout;
    /**
     * make, auctionLocation and regLocation hold selection strings from the server or from
     * MultiSelectionScreen; an empty string means nothing is selected.
     */
    private String buyerId, quotedVehicle, vehicleWon, location, make = "", auctionLocation = "", regLocation = "";
    /**
     * kms and noOfOwner hold codes 1 to 3 as comma strings, possibly quoted. ageOfCar holds an
     * expanded year list such as "0,1,2,3,4".
     */
    private String kms = "", noOfOwner = "", ageOfCar = "";
    private String firstName, emailId, mobileNumber, password, panNumber;
    private RelativeLayout preferenceLayout;
    private Helper helper;
    protected Intent intent;
    private Dialog dialog;
    /**
     * Codes ticked while the dialog is open; showPreferenceDialog recreates these lists each time,
     * and updateCheckBox refills them through the listeners.
     */
    private List<String> listKMS, listOwner;
    private List<Integer> listCarAge;
    private LinearLayout layoutName;
    /**
     * Group selectors shared by updateCheckBox and addCheckBox.
     */
    private final int KMS_DRIVEN = 1, AGE_OF_CAR = 2, NO_OF_OWNER = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_profile, container, false);
        helper = new Helper();
        listKMS = new ArrayList<>();
        listOwner = new ArrayList<>();
        listCarAge = new ArrayList<>();
        // Must run before the listeners below are attached, because it assigns every view they
        // use; it also puts the screen into read-only mode.
        init(view);

        // context is already set here because onAttach runs before onCreateView.
        buyerId = Preference.getPrefString(context, "user_id");
        imgEdit.setOnClickListener(this);
        preferenceLayout.setOnClickListener(this);
        txtLocation.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        // The eye toggle uses a checked-change listener, so onCheckedChanged handles it rather
        // than onClick.
        imgEye.setOnCheckedChangeListener(this);
        btnUpdate.setOnClickListener(this);

        return view;
    }

    private void init(View view) {
        btnLogout = (Button) view.findViewById(R.id.btn_logout);
        edtxtName = (EditText) view.findViewById(R.id.edtxt_name);
        layoutName = (LinearLayout) view.findViewById(R.id.layout_name);
        txtUserName = (TextView) view.findViewById(R.id.txt_user_name);
        txtLimitPrice = (TextView) view.findViewById(R.id.txt_price_limit);
        txtQuote = (TextView) view.findViewById(R.id.txt_quote);
        txtWon = (TextView) view.findViewById(R.id.txt_won);
        txtLocation = (TextView) view.findViewById(R.id.txt_location);
        txtPhone = (TextView) view.findViewById(R.id.txt_phone);
        txtPassword = (EditText) view.findViewById(R.id.txt_password);
        imgEye = (CheckBox) view.findViewById(R.id.img_eye);
        txtTax = (EditText) view.findViewById(R.id.txt_tax);
        txtMail = (EditText) view.findViewById(R.id.txt_mail);
        imgEdit = (ImageView) view.findViewById(R.id.img_edit);
        btnUpdate = (Button) view.findViewById(R.id.btn_update);
        preferenceLayout = (RelativeLayout) view.findViewById(R.id.layout_preference);
        // Fields start disabled, with only the edit icon and logout button shown.
        updateView(false);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The profile is fetched only when a connection is reported; otherwise the fields stay
        // empty until the fragment is recreated.
        if (Connection.isAvailable(context)) {
            getProfile();
        } else {
            helper.showNetworkError(context);
        }

    }

    /**
     * Posts {"buyerId": id} to "myAccount" and copies the reply into fields and views; a
     * non-success status only shows a toast.
     */
    private void getProfile() {
        final JSONObject object = new JSONObject();
        try {
            object.put("buyerId", buyerId);
            NetworkRequest request = new NetworkRequest(context, new NetworkRequest.CallBackInterface() {
                @Override
                public void onRequestSuccess(JSONObject response) {
                    try {
                        if (response.getString("status").equalsIgnoreCase("Success")) {
                            // Counts are turned into strings first, because TextView.setText(int)
                            // would treat the number as a resource id.
                            quotedVehicle = String.valueOf(response.getInt("quotedVehicle"));
                            vehicleWon = String.valueOf(response.getInt("vehicleWon"));
                            location = response.getString("location");
                            firstName = response.getString("firstName");
                            mobileNumber = response.getString("mobileNumber");
                            password = response.getString("password");
                            panNumber = response.getString("panNumber");
                            emailId = response.getString("emailId");

                            edtxtName.setText(firstName);
                            txtUserName.setText(firstName);
                            String limit = "Available Limit \u20B9 " + helper.getCurrency(response.getInt("availableLimit"));

                            // "NA" becomes empty, so getSelectedValue counts zero and the dialog
                            // label shows its placeholder text.
                            make = response.getString("prefmake").equalsIgnoreCase("NA") ? "" : response.getString("prefmake");
                            auctionLocation = response.getString("prefLocation").equalsIgnoreCase("NA") ? "" : response.getString("prefLocation");
                            // Every '0' character is stripped, so a reply of "0" becomes "" (no
                            // kilometre preference), while "1,2" passes through unchanged.
                            kms = response.getString("prefkilometers").replaceAll("0", "");
                            regLocation = response.getString("prefRegLocation").equalsIgnoreCase("NA") ? "" : response.getString("prefRegLocation");
                            noOfOwner = response.getString("prefOwners").replaceAll("0", "");
                            // "0" means no age preference; any other value is kept as the expanded
                            // year list that updateCheckBox later matches against.
                            ageOfCar = response.getString("vehicle_age").equalsIgnoreCase("0") ? "" : response.getString("vehicle_age");

                            txtLimitPrice.setText(limit);
                            txtQuote.setText(quotedVehicle);
                            txtWon.setText(vehicleWon);
                            txtLocation.setText(location);
                            txtPhone.setText(mobileNumber);
                            txtPassword.setText(password);
                            txtTax.setText(panNumber);
                            txtMail.setText(emailId);
                        } else {
                            // Falls back to a fixed text when the reply carries no message.
                            helper.showToast(context, response.has("message") ? response.getString("message") : "No Record found.");
                        }
                    } catch (JSONException e) {
                        // A missing or mistyped key stops parsing partway, so views set before it
                        // keep new values and later ones keep old values.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestFailed(String message) {
                    helper.showToast(context, message);
                }
            }, object, "myAccount", "POST");
            request.execute();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves both the profile views registered in onCreateView and the dialog
        // views registered in showPreferenceDialog.
        switch (v.getId()) {
            // Apply rebuilds the preference strings from the checkbox lists and sends them with
            // resetStaus "0".
            case R.id.btn_apply:
                if (Connection.isAvailable(context)) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("buyerId", Preference.getPrefString(context, "user_id"));
                        object.put("make", make.replaceAll("'", ""));
                        // convertToString removes duplicates and returns a quoted list such as
                        // "'1','2'". The quoted form is stored in kms, and only the request copy
                        // has its quotes stripped.
                        kms = convertToString(listKMS);
                        object.put("kms", kms.replaceAll("'", ""));
                        object.put("reg_location", regLocation);
                        object.put("auction_location", auctionLocation);
                        noOfOwner = convertToString(listOwner);
                        // Owner code 3 is widened, so "'1','3'" becomes "'1','3,4,5,6'" and is
                        // sent as "1,3,4,5,6". When updateCheckBox reads it back, it ticks boxes 1
                        // and 3 and ignores 4 to 6.
                        noOfOwner = noOfOwner.replaceAll("3", "3,4,5,6");
                        object.put("owners", noOfOwner.replaceAll("'", ""));
                        // The age codes expand to year ranges; for example, [2,1] is sent as
                        // "0,1,2,3,4,5,6,7".
                        ageOfCar = getCarAge(listCarAge);
                        object.put("vehicle_age", ageOfCar);
                        object.put("resetStaus", "0");//0- apply, 1- reset
                        // false selects apply mode, so a successful reply closes the dialog.
                        updatePreference(object, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    helper.showNetworkError(context);
                }
                break;

            case R.id.btn_logout:
                ((HomeScreen) context).displayFragment(5);
                break;
            case R.id.btn_reset:
                if (Connection.isAvailable(context)) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("buyerId", Preference.getPrefString(context, "user_id"));
                        // A reset sends only the buyer id and the flag, without any preference
                        // values.
                        object.put("resetStaus", "1");//0- apply, 1- reset
                        // true selects reset mode, so a successful reply clears the selections
                        // while the dialog stays open.
                        updatePreference(object, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    helper.showNetworkError(context);
                }
                break;
            case R.id.btn_update:
                if (Connection.isAvailable(context)) {
                    updateProfile();
                } else {
                    helper.showNetworkError(context);
                }
                break;
            case R.id.img_edit:
                // Only unlocks the fields; nothing is sent until the update button is pressed.
                updateView(true);
                break;
            case R.id.layout_preference:
                showPreferenceDialog();
                break;
            // Request code 5 must match the case in onActivityResult that writes the chosen
            // location into txtLocation.
            case R.id.txt_location:
                helper.hideKeyPad(context, v);
                intent = new Intent(context, SelectionScreen.class);
                intent.putExtra("flag", 5);
                startActivityForResult(intent, 5);
                ((AppCompatActivity) context).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            // Request codes 2, 3 and 4 pair each multi-selection screen with its case in
            // onActivityResult, and the current selection string is passed as "value".
            case R.id.txt_make:
                intent = new Intent(context, MultiSelectionScreen.class);
                intent.putExtra("flag", 2);
                intent.putExtra("value", make);
                startActivityForResult(intent, 2);
                ((AppCompatActivity) context).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            case R.id.txt_auction_location:
                intent = new Intent(context, MultiSelectionScreen.class);
                intent.putExtra("flag", 3);
                intent.putExtra("value", auctionLocation);
                startActivityForResult(intent, 3);
                ((AppCompatActivity) context).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;

            case R.id.txt_reg_location:
                intent = new Intent(context, MultiSelectionScreen.class);
                intent.putExtra("flag", 4);
                intent.putExtra("value", regLocation);
                startActivityForResult(intent, 4);
                ((AppCompatActivity) context).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
        }

    }

    /**
     * Reads the editable fields, trims name, PAN and email but not password or location, and stops
     * at the first empty one with a toast. Nothing is sent in that case.
     */
    private void updateProfile() {
        firstName = edtxtName.getText().toString().trim();
        location = txtLocation.getText().toString();
        password = txtPassword.getText().toString();
        panNumber = txtTax.getText().toString().trim();
        emailId = txtMail.getText().toString().trim();
        if (TextUtils.isEmpty(firstName)) {
            helper.showToast(context, "Name is required.");
        } else if (TextUtils.isEmpty(location)) {
            helper.showToast(context, "Location is required.");
        } else if (TextUtils.isEmpty(password)) {
            helper.showToast(context, "Password is required.");
        } else if (TextUtils.isEmpty(panNumber)) {
            helper.showToast(context, "Pan number is required.");
        } else if (TextUtils.isEmpty(emailId)) {
            helper.showToast(context, "Email address is required.");
        } else {
            // The body omits the phone number even though txtPhone is toggled with the other
            // fields.
            JSONObject object = new JSONObject();
            try {
                object.put("buyerId", buyerId);
                object.put("firstName", firstName);
                object.put("emailId", emailId);
                object.put("panNumber", panNumber);
                object.put("password", password);
                object.put("location", location);
                NetworkRequest request = new NetworkRequest(context, new NetworkRequest.CallBackInterface() {
                    @Override
                    public void onRequestSuccess(JSONObject response) {
                        try {
                            if (response.getString("status").equalsIgnoreCase("Success")) {
                                helper.showToast(context, response.getString("message"));
                                // Only on success does the header name change and the screen go
                                // back to read-only; on failure the fields stay editable.
                                txtUserName.setText(firstName);
                                updateView(false);
                            } else {
                                helper.showToast(context, response.has("message") ? response.getString("message") : "Error occurred try again");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFailed(String message) {
                        helper.showToast(context, message);
                    }
                }, object, "updateAccDetails", "POST");
                request.execute();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Removes duplicates by passing the list through a HashSet and writes that set back into the
     * list, so order follows the HashSet. Each item is then wrapped in single quotes and joined
     * with commas; for example, ["1","3","1"] gives two quoted items. An empty list gives "".
     */
    private String convertToString(List<String> list) {
        String temp = "";
        Set<String> hashSet = new HashSet<>();
        hashSet.addAll(list);
        list.clear();
        list.addAll(hashSet);
        if (list.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (String s : list) {
                stringBuilder.append("'").append(s).append("'").append(",");
            }
            // Drops the trailing comma added after the last item.
            temp = stringBuilder.length() > 0 ? stringBuilder.substring(0, stringBuilder.length() - 1) : "";
        }
        return temp;
    }


    /**
     * Removes duplicates, sorts, and maps codes 1, 2 and 3 to the year ranges 0-4, 5-7 and 8-10.
     * For example, [3,1,1] becomes [1,3], which gives "0,1,2,3,4,8,9,10".
     */
    private String getCarAge(List<Integer> list) {
        String temp = "";
        Set<Integer> hashSet = new HashSet<>();
        hashSet.addAll(list);
        list.clear();
        list.addAll(hashSet);
        // Sorting keeps the year ranges ascending no matter in which order the boxes were ticked.
        Collections.sort(list);
        if (list.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i : list) {
                switch (i) {
                    case 1:
                        stringBuilder.append("0,1,2,3,4");
                        break;
                    case 2:
                        stringBuilder.append("5,6,7");
                        break;
                    case 3:
                        stringBuilder.append("8,9,10");
                        break;
                }
                stringBuilder.append(",");
            }

            // Removes the separator appended after the last range.
            temp = stringBuilder.length() > 0 ? stringBuilder.substring(0, stringBuilder.length() - 1) : "";
        }
        return temp;
    }

    /**
     * Shared by apply and reset; it posts the given body to "addPreference", and isReset decides
     * what a successful reply does.
     */
    private void updatePreference(JSONObject object, final boolean isReset) {
        NetworkRequest request = new NetworkRequest(context, new NetworkRequest.CallBackInterface() {
            @Override
            public void onRequestSuccess(JSONObject response) {
                try {
                    if (response.getString("status").equalsIgnoreCase("Success")) {
                        // Reset keeps the dialog open with everything unchecked; apply closes it.
                        if (isReset) {
                            clearData();
                        } else {
                            dialog.dismiss();
                        }
                        helper.showToast(context, response.has("message") ? response.getString("message") : "Successfully updated");
                    } else {
                        // A rejected request closes the dialog in both modes, so the dialog must
                        // exist when this runs.
                        dialog.dismiss();
                        helper.showToast(context, response.has("message") ? response.getString("message") : "Internal server error try again");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply also closes the dialog, so the user is not left waiting on
                    // it.
                    dialog.dismiss();
                }
            }

            @Override
            public void onRequestFailed(String message) {
                helper.showToast(context, message);
                dialog.dismiss();
            }
        }, object, "addPreference", "POST");
        request.execute();
    }

    /**
     * Empties the preference strings and lists, unchecks every box and refreshes the labels.
     * Unchecking fires onCheckedChanged, whose removals find nothing on the already cleared lists.
     * It needs the dialog views, which exist because reset is reached from the dialog.
     */
    private void clearData() {
        make = "";
        auctionLocation = "";
        regLocation = "";
        kms = "";
        noOfOwner = "";
        ageOfCar = "";
        listKMS.clear();
        listOwner.clear();
        listCarAge.clear();
        chkBoxKmsBelow50.setChecked(false);
        chkBoxKms50To100.setChecked(false);
        chkBoxKmsAbove100.setChecked(false);
        chkBoxSingleOwner.setChecked(false);
        chkBoxTwoOwner.setChecked(false);
        chkBoxAboveThreeOwner.setChecked(false);
        chboxAgeOne.setChecked(false);
        chboxAgeTwo.setChecked(false);
        chboxAgeThree.setChecked(false);
        setSelectedCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selection screen leaves the previous values untouched.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 2:
                    // The returned string is kept for apply, and the returned count only drives
                    // the label, with 1 giving the singular "Item".
                    make = data.getStringExtra("result");
                    int makeCount = data.getIntExtra("count", 0);
                    if (makeCount == 0) {
                        txtMake.setText(R.string.select_make);
                    } else {
                        txtMake.setText(makeCount > 1 ? makeCount + " Items Selected" : makeCount + " Item Selected");
                    }
                    break;
                case 3:
                    auctionLocation = data.getStringExtra("result");
                    int auctionLocationCount = data.getIntExtra("count", 0);
                    if (auctionLocationCount == 0) {
                        txtAuctionLocation.setText(R.string.select_auction_location);
                    } else {
                        txtAuctionLocation.setText(auctionLocationCount > 1 ? auctionLocationCount + " Items Selected" : auctionLocationCount + " Item Selected");
                    }
                    break;

                case 4:
                    regLocation = data.getStringExtra("result");
                    int regLocationCount = data.getIntExtra("count", 0);
                    if (regLocationCount == 0) {
                        txtRegLocation.setText(R.string.reg_location);
                    } else {
                        txtRegLocation.setText(regLocationCount > 1 ? regLocationCount + " Items Selected" : regLocationCount + " Item Selected");
                    }
                    break;
                case 5:
                    // Only the text field changes here; the location reaches the server when the
                    // update button is pressed.
                    String loc = data.getStringExtra("result");
                    txtLocation.setText(loc);
                    break;
            }
        }
    }

    /**
     * true switches to edit mode and false to read-only mode; the enabled state below follows the
     * same flag.
     */
    private void updateView(boolean flag) {
        if (flag) {
            imgEdit.setVisibility(View.INVISIBLE);
            btnUpdate.setVisibility(View.VISIBLE);
            btnLogout.setVisibility(View.INVISIBLE);
            layoutName.setVisibility(View.VISIBLE);
            // Focuses the name field, opens the keyboard and moves the cursor to the end of the
            // existing name.
            edtxtName.requestFocus();
            helper.showKeyBoard(context, edtxtName);
            edtxtName.setSelection(edtxtName.length());
        } else {
            btnLogout.setVisibility(View.VISIBLE);
            imgEdit.setVisibility(View.VISIBLE);
            btnUpdate.setVisibility(View.GONE);
            layoutName.setVisibility(View.GONE);
        }

        imgEye.setEnabled(flag);
        txtLocation.setEnabled(flag);
        txtPhone.setEnabled(flag);
        txtPassword.setEnabled(flag);
        txtTax.setEnabled(flag);
        txtMail.setEnabled(flag);

    }

    /**
     * Builds the preference dialog anew each time, with empty lists and views rebound from its
     * layout. The height is 85% of the stored screen height, using integer arithmetic: 2000 gives
     * 1700.
     */
    private void showPreferenceDialog() {
        try {
            listKMS = new ArrayList<>();
            listOwner = new ArrayList<>();
            listCarAge = new ArrayList<>();
            int height = Preference.getPrefInt(context, "screen_height");
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.preference_screen);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, height * 85 / 100);
            txtMake = (TextView) dialog.findViewById(R.id.txt_make);
            txtAuctionLocation = (TextView) dialog.findViewById(R.id.txt_auction_location);
            txtRegLocation = (TextView) dialog.findViewById(R.id.txt_reg_location);
            chkBoxKmsBelow50 = (CheckBox) dialog.findViewById(R.id.chbox_below_50);
            chkBoxKms50To100 = (CheckBox) dialog.findViewById(R.id.chbox_50_to_100);
            chkBoxKmsAbove100 = (CheckBox) dialog.findViewById(R.id.chbox_above_100);

            chkBoxSingleOwner = (CheckBox) dialog.findViewById(R.id.chbox_owner_one);
            chkBoxTwoOwner = (CheckBox) dialog.findViewById(R.id.chbox_owner_two);
            chkBoxAboveThreeOwner = (CheckBox) dialog.findViewById(R.id.chbox_owner_three);

            chboxAgeOne = (CheckBox) dialog.findViewById(R.id.chbox_age_one);
            chboxAgeTwo = (CheckBox) dialog.findViewById(R.id.chbox_age_two);
            chboxAgeThree = (CheckBox) dialog.findViewById(R.id.chbox_age_three);

            Button btnReset = (Button) dialog.findViewById(R.id.btn_reset);
            Button btnApply = (Button) dialog.findViewById(R.id.btn_apply);
            // Labels are taken from the cached strings, so the counts from the server or from the
            // last selection appear at once.
            setSelectedCount();
            txtMake.setOnClickListener(this);
            txtAuctionLocation.setOnClickListener(this);
            txtRegLocation.setOnClickListener(this);
            btnReset.setOnClickListener(this);
            btnApply.setOnClickListener(this);
            // Listeners are attached before updateCheckBox, so each box it ticks also adds its
            // code to the list. In the other order the lists would stay empty and apply would send
            // no kilometre, owner or age values.
            chkBoxKmsBelow50.setOnCheckedChangeListener(this);
            chkBoxKms50To100.setOnCheckedChangeListener(this);
            chkBoxKmsAbove100.setOnCheckedChangeListener(this);
            updateCheckBox(KMS_DRIVEN);
            chkBoxSingleOwner.setOnCheckedChangeListener(this);
            chkBoxTwoOwner.setOnCheckedChangeListener(this);
            chkBoxAboveThreeOwner.setOnCheckedChangeListener(this);
            updateCheckBox(NO_OF_OWNER);
            chboxAgeOne.setOnCheckedChangeListener(this);
            chboxAgeTwo.setOnCheckedChangeListener(this);
            chboxAgeThree.setOnCheckedChangeListener(this);
            updateCheckBox(AGE_OF_CAR);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets each of the three labels to a placeholder when the count is zero, or to an "N Item(s)
     * Selected" text otherwise.
     */
    private void setSelectedCount() {
        int makeCount = getSelectedValue(make);
        if (makeCount == 0) {
            txtMake.setText(R.string.select_make);
        } else {
            txtMake.setText(makeCount > 1 ? makeCount + " Items Selected" : makeCount + " Item Selected");
        }
        int auctionLocationCount = getSelectedValue(auctionLocation);
        if (auctionLocationCount == 0) {
            txtAuctionLocation.setText(R.string.select_auction_location);
        } else {
            txtAuctionLocation.setText(auctionLocationCount > 1 ? auctionLocationCount + " Items Selected" : auctionLocationCount + " Item Selected");
        }

        int regLocationCount = getSelectedValue(regLocation);
        if (regLocationCount == 0) {
            txtRegLocation.setText(R.string.reg_location);
        } else {
            txtRegLocation.setText(regLocationCount > 1 ? regLocationCount + " Items Selected" : regLocationCount + " Item Selected");
        }
    }

    /**
     * Turns the cached string of one group back into checkbox states; codes without a matching box
     * are ignored.
     */
    private void updateCheckBox(int flag) {
        switch (flag) {
            case KMS_DRIVEN:
                List<String> kmsValues = new ArrayList<>();
                if (kms.length() > 0) {
                    // The quotes are stripped from the stored field itself, not just from a local
                    // copy.
                    kms = kms.replaceAll("'", "");
                    // Splits on commas together with any surrounding whitespace.
                    kmsValues.addAll(Arrays.asList(kms.split("\\s*,\\s*")));
                    for (int i = 0; i < kmsValues.size(); i++) {
                        String s = kmsValues.get(i);
                        // A "0" entry unchecks the whole group.
                        if (s.equalsIgnoreCase("0")) {
                            kmsValues.remove(s);
                            chkBoxKmsBelow50.setChecked(false);
                            chkBoxKms50To100.setChecked(false);
                            chkBoxKmsAbove100.setChecked(false);
                        } else if (s.equalsIgnoreCase("1")) {
                            chkBoxKmsBelow50.setChecked(true);
                        } else if (s.equalsIgnoreCase("2")) {
                            chkBoxKms50To100.setChecked(true);
                        } else if (s.equalsIgnoreCase("3")) {
                            chkBoxKmsAbove100.setChecked(true);
                        }
                    }
                } else {
                    chkBoxKmsBelow50.setChecked(false);
                    chkBoxKms50To100.setChecked(false);
                    chkBoxKmsAbove100.setChecked(false);
                }
                break;
            case NO_OF_OWNER:
                List<String> ownerValues = new ArrayList<>();
                if (noOfOwner.length() > 0) {
                    noOfOwner = noOfOwner.replaceAll("'", "");
                    ownerValues.addAll(Arrays.asList(noOfOwner.split("\\s*,\\s*")));
                    for (int i = 0; i < ownerValues.size(); i++) {
                        String s = ownerValues.get(i);
                        if (s.equalsIgnoreCase("0")) {
                            ownerValues.remove(s);
                            chkBoxSingleOwner.setChecked(false);
                            chkBoxTwoOwner.setChecked(false);
                            chkBoxAboveThreeOwner.setChecked(false);
                        } else if (s.equalsIgnoreCase("1")) {
                            chkBoxSingleOwner.setChecked(true);
                        } else if (s.equalsIgnoreCase("2")) {
                            chkBoxTwoOwner.setChecked(true);
                        } else if (s.equalsIgnoreCase("3")) {
                            chkBoxAboveThreeOwner.setChecked(true);
                        }
                    }
                } else {
                    chkBoxSingleOwner.setChecked(false);
                    chkBoxTwoOwner.setChecked(false);
                    chkBoxAboveThreeOwner.setChecked(false);
                }
                break;
            case AGE_OF_CAR:
                // Matches substrings of the year list: "4" ticks the first box, "7" the second and
                // "10" the third. For example, "5,6,7" ticks only the second box, and
                // "0,1,2,3,4,8,9,10" ticks the first and third.
                if (ageOfCar.length() > 0) {
                    if (ageOfCar.equalsIgnoreCase("0")) {
                        chboxAgeOne.setChecked(false);
                        chboxAgeTwo.setChecked(false);
                        chboxAgeThree.setChecked(false);
                    } else {
                        if (ageOfCar.contains("4"))
                            chboxAgeOne.setChecked(true);
                        if (ageOfCar.contains("7"))
                            chboxAgeTwo.setChecked(true);
                        if (ageOfCar.contains("10"))
                            chboxAgeThree.setChecked(true);
                    }

                } else {
                    chboxAgeOne.setChecked(false);
                    chboxAgeTwo.setChecked(false);
                    chboxAgeThree.setChecked(false);
                }
                break;
        }

    }

    /**
     * Adds or removes one code for the chosen group. Duplicates can build up, and convertToString
     * and getCarAge remove them.
     */
    private void addCheckBox(int flag, String key, boolean addAction) {

        switch (flag) {
            case KMS_DRIVEN:
                if (addAction)
                    listKMS.add(key);
                else
                    listKMS.remove(key);

                break;
            case NO_OF_OWNER:
                if (addAction)
                    listOwner.add(key);
                else
                    listOwner.remove(key);
                break;
            case AGE_OF_CAR:
                // Boxing with Integer.valueOf makes the call below remove by value, not by index.
                if (addAction)
                    listCarAge.add(Integer.valueOf(key));
                else
                    listCarAge.remove(Integer.valueOf(key));
                break;
        }
    }


    /**
     * Counts comma-separated entries after removing quotes and every "NA" or "na" substring; for
     * example, "'A','B'" gives 2, and "" or "NA" gives 0.
     */
    private int getSelectedValue(String value) {
        int selectedCount = 0;
        if (value.length() > 0) {
            value = value.replaceAll("'", "");
            value = value.replaceAll("NA", "");
            value = value.replaceAll("na", "");
            if (value.length() > 0) {
                List<String> selectedList = new ArrayList<>(Arrays.asList(value.split("\\s*,\\s*")));
                selectedCount = selectedList.size();
            }
        }
        return selectedCount;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            // Switches between visible and masked password input and puts the cursor back at the
            // end after the change of input type.
            case R.id.img_eye:
                if (isChecked) {
                    txtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    txtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                txtPassword.setSelection(txtPassword.length());
                break;
            // Each kilometre and owner box maps to code "1", "2" or "3", and these codes match the
            // checks in updateCheckBox.
            case R.id.chbox_below_50:
                addCheckBox(KMS_DRIVEN, "1", isChecked);
                break;

            case R.id.chbox_50_to_100:
                addCheckBox(KMS_DRIVEN, "2", isChecked);
                break;
            case R.id.chbox_above_100:
                addCheckBox(KMS_DRIVEN, "3", isChecked);
                break;
            case R.id.chbox_owner_one:
                addCheckBox(NO_OF_OWNER, "1", isChecked);
                break;
            case R.id.chbox_owner_two:
                addCheckBox(NO_OF_OWNER, "2", isChecked);
                break;
            case R.id.chbox_owner_three:
                addCheckBox(NO_OF_OWNER, "3", isChecked);
                break;
            // Age boxes send codes 1 to 3, which getCarAge later widens into year ranges.
            case R.id.chbox_age_one:
                addCheckBox(AGE_OF_CAR, "1", isChecked);
                break;
            case R.id.chbox_age_two:
                addCheckBox(AGE_OF_CAR, "2", isChecked);
                break;
            case R.id.chbox_age_three:
                addCheckBox(AGE_OF_CAR, "3", isChecked);
                break;
        }

    }
}
