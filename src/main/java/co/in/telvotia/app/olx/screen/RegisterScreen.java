/*
 * Registration screen that collects a user id, name, phone, email and state, checks them, and
 * posts them with device details to the "register" endpoint through NetworkRequest. The state
 * cannot be typed: tapping it opens SelectionScreen with flag 1, and onActivityResult writes the
 * chosen value back. The checks run in a fixed order: network first, then all fields non-empty,
 * then the terms box. The register button stays disabled while a request is in flight, and every
 * callback and error path turns it back on. A successful reply leads back to LoginScreen.
 */
package co.in.telvotia.app.olx.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import co.in.telvotia.app.olx.R;
import co.in.telvotia.app.olx.connecivity.Connection;
import co.in.telvotia.app.olx.connecivity.NetworkRequest;
import co.in.telvotia.app.olx.utils.Helper;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterScreen extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Holds the activity itself so the anonymous listeners and network callbacks can build toasts
     * and intents.
     */
    private Context context;
    private EditText edtxtUserId, edtxtName, edtxtPhone, edtxtMail;
    private TextView tvtxtState;
    private Button btnRegister;
    private CheckBox checkBoxTerms;
    /**
     * One shared field is reused by every navigation path, and each path overwrites it before use.
     */
    private Intent intent;
    private Helper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_screen);
        context = this;
        helper = new Helper();
        init();
        btnRegister.setOnClickListener(this);
        tvtxtState.setOnClickListener(this);
        checkBoxTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                // Only the change to checked reacts here. The box's current state is read again in
                // onClick before registering, so unchecking needs no handler.
                if (isChecked)
                {
                    intent = new Intent(context, ReportWebview.class);
                    intent.putExtra("url", "https://www.google.co.in/?gfe_rd=cr&ei=CZnRV4DsOMyL8QfiqL64Ag");
                    helper.showToast(context, "Terms of usage page under development");
                }

            }
        });
    }

    /**
     * Must run after setContentView, because findViewById looks views up in the inflated
     * activity_register_screen layout.
     */
    private void init()
    {
        edtxtUserId = (EditText) findViewById(R.id.edtxt_user_id);
        edtxtName = (EditText) findViewById(R.id.edtxt_name);
        edtxtPhone = (EditText) findViewById(R.id.edtxt_mobile);
        edtxtMail = (EditText) findViewById(R.id.edtxt_email);
        // The state field is a TextView filled only from SelectionScreen's result, not by typing.
        tvtxtState = (TextView) findViewById(R.id.edtxt_state);
        btnRegister = (Button) findViewById(R.id.btn_register);
        checkBoxTerms = (CheckBox) findViewById(R.id.chk_terms);
    }

    @Override
    public void onBackPressed()
    {
        // Back opens LoginScreen explicitly and finishes, so this screen is not left on the back
        // stack.
        intent = new Intent(RegisterScreen.this, LoginScreen.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_register:
                // Each failing check shows its own message and stops, so an offline device never
                // reaches field validation.
                if (Connection.isAvailable(context))
                {
                    // Emptiness is tested on untrimmed text while register() sends trimmed values,
                    // so a field holding only spaces passes here and is sent as an empty string.
                    if (!edtxtUserId.getText().toString().equals("") && !edtxtName.getText().toString().equals("") && !edtxtPhone.getText().toString().equals("")
                            && !edtxtMail.getText().toString().equals("") && !tvtxtState.getText().toString().equals(""))
                    {
                        if (!checkBoxTerms.isChecked())
                        {
                            helper.showToast(context, "kindly check Terms and conditions.");
                        } else
                        {
                            register();
                        }
                    } else
                    {
                        helper.showToast(context, "All fields are mandatory");
                    }
                } else
                {
                    helper.showNetworkError(context);
                }
                break;
            case R.id.edtxt_state:
                intent = new Intent(RegisterScreen.this, SelectionScreen.class);
                // Flag 1 makes SelectionScreen load the state list from resources. Request code 1
                // is not compared in onActivityResult.
                intent.putExtra("flag", 1);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            case R.id.img_back:
                intent = new Intent(context, LoginScreen.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // SelectionScreen's back button finishes without setResult, giving RESULT_CANCELED and
        // possibly null data. Reading only on RESULT_OK keeps the earlier state text in that case.
        if (resultCode == RESULT_OK)
        {
            String result = data.getStringExtra("result");
            tvtxtState.setText(result);
        }
    }

    private void register()
    {
        // Disabled first so a second tap cannot send a duplicate request while this one runs.
        btnRegister.setEnabled(false);
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("user_id", edtxtUserId.getText().toString().trim());
            jsonObject.put("user_name", edtxtName.getText().toString().trim());
            jsonObject.put("mobile_no", edtxtPhone.getText().toString().trim());
            jsonObject.put("state", tvtxtState.getText().toString().trim());
            jsonObject.put("emailId", edtxtMail.getText().toString().trim());
            jsonObject.put("imei_no", helper.simNumber(context));
            jsonObject.put("mobile_device", Build.BRAND + " " + Build.MODEL);
            // SDK level and release name joined by a space, for example API 30 with release "11"
            // gives "30 11".
            jsonObject.put("os_version", Build.VERSION.SDK_INT + " " + Build.VERSION.RELEASE);
            // The request runs asynchronously after execute(), and one of the two callbacks later
            // reports the outcome.
            new NetworkRequest(context, new NetworkRequest.CallBackInterface() {
                @Override
                public void onRequestSuccess(JSONObject result)
                {
                    try
                    {
                        btnRegister.setEnabled(true);
                        // Status is compared ignoring case. A reply without "status" throws
                        // JSONException and ends in the "Registration Failed..." toast.
                        if (result.getString("status").equalsIgnoreCase("Success"))
                        {
                            helper.showToast(context, "Registered Successfully...");
                            intent = new Intent(RegisterScreen.this, LoginScreen.class);
                            startActivity(intent);
                            finish();
                        } else
                        {
                            btnRegister.setEnabled(true);
                            String message = "error occurred try again";
                            // When the server sends text under "excpetion", it replaces the
                            // generic message shown to the user.
                            if (result.has("excpetion"))
                            {
                                message = result.getString("excpetion");
                            }
                            helper.showToast(context, message);
                        }
                    } catch (JSONException e)
                    {
                        btnRegister.setEnabled(true);
                        helper.showToast(context, "Registration Failed...");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestFailed(String Message)
                {
                    // Transport-level failures show the request layer's message as given.
                    btnRegister.setEnabled(true);
                    helper.showToast(context, Message);
                }
            }, jsonObject, "register", "POST").execute();

        } catch (JSONException e)
        {
            // Building the body failed, so no request was sent. The button is restored so the user
            // can retry.
            btnRegister.setEnabled(true);
            e.printStackTrace();
        }
    }
}
