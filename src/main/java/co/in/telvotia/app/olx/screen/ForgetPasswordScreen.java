/*
 * Lets a user request a password reset by mobile number. The reset button sends
 * {"buyerMobileNumber": ...} as a POST to "forgetPassword" through NetworkRequest. The callback
 * either returns to LoginScreen when the status is "Success" or shows a toast. The button is
 * disabled while a request is pending, and each callback path and the local JSON error path turn
 * it back on, which prevents duplicate requests. Back also leads to LoginScreen.
 */
package co.in.telvotia.app.olx.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import co.in.telvotia.app.olx.R;
import co.in.telvotia.app.olx.connecivity.NetworkRequest;
import co.in.telvotia.app.olx.utils.Helper;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordScreen extends AppCompatActivity {
    Button butReset;
    EditText etMobileNo;
    Context context;
    Intent intent;
    Helper helper;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpass_screen);
        context = this;
        etMobileNo = (EditText) findViewById(R.id.edtxt_mobile_no);
        butReset = (Button) findViewById(R.id.btn_reset);
        helper = new Helper();
        butReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passReset();
            }
        });
    }

    private void passReset() {
        // Disabled before the request is built so repeated taps cannot send duplicates.
        butReset.setEnabled(false);
        JSONObject sendObject = new JSONObject();
        try {
            // The number is trimmed but not validated, so an empty value is still sent and the
            // server's reply decides the outcome.
            sendObject.put("buyerMobileNumber", etMobileNo.getText().toString().trim());
            NetworkRequest request=new NetworkRequest(context, new NetworkRequest.CallBackInterface() {
                @Override
                public void onRequestSuccess(JSONObject result) {
                    try {
                        butReset.setEnabled(true);
                        // If "status" is missing, getString throws JSONException, which lands in
                        // the catch below with a generic failure toast.
                        String strRes = result.getString("status");
                        // The match ignores case, so "success" or "SUCCESS" also count as a
                        // successful reset.
                        if (strRes.equalsIgnoreCase("Success")) {
                            helper.showToast(context, "Password Reset Successfully... Kindly Check Your Mail");
                            intent = new Intent(ForgetPasswordScreen.this, LoginScreen.class);
                            startActivity(intent);
                            finish();
                        }else {
                            butReset.setEnabled(true);
                            String strMsg="Kindly Check Your Registered Mobile No";
                            // A server-supplied text under this key replaces the default toast
                            // message.
                            if (result.has("excpetion")){
                                String strExcep= result.getString("excpetion");
                                strMsg=strExcep;
                            }
                            helper.showToast(context,strMsg);
                        }
                    } catch (JSONException e) {
                        butReset.setEnabled(true);
                        helper.showToast(context, "Password Reset Failed...");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestFailed(String failedMsg) {
                    butReset.setEnabled(true);
                    // The failure text from NetworkRequest is shown as it is.
                    helper.showToast(context,failedMsg);

                }
            }, sendObject, "forgetPassword", "POST");
            // The result is handled only in the callback above; nothing after this line depends on
            // it.
            request.execute();

        } catch (JSONException e) {
            butReset.setEnabled(true);
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back starts a new LoginScreen and finishes this activity instead of just popping the
        // back stack.
        intent = new Intent(ForgetPasswordScreen.this, LoginScreen.class);
        startActivity(intent);
        finish();
    }
}
