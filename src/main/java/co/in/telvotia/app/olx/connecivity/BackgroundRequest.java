/*
 * Runs one HTTP request off the main thread and hands the parsed JSON reply back on the main
 * thread. The constructor fixes the target as the base URL plus `call`. `doInBackground` checks
 * connectivity, sends `param` as a UTF-8 JSON body when the method is POST, reads the whole reply
 * and parses it as a `JSONObject`. Every failure path returns null after recording an `ErrorType`.
 * `onPostExecute` then calls exactly one of the two callback methods: success with the object, or
 * failure with that recorded type.
 */
package co.in.telvotia.app.olx.connecivity;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import co.in.telvotia.app.olx.utils.Constant;
import co.in.telvotia.app.olx.utils.Helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundRequest extends AsyncTask<Void, String, JSONObject> {

    private Context context;
    /**
     * Starts as the base URL, and the constructor appends `call` to it, so each task targets base
     * + call.
     */
    private String PREFIX_URL = Helper.getBaseUrl(Constant.RELEASE_MODE);
    private JSONObject param;
    private CallbackInterface callbackInterface;
    /**
     * Written on the worker thread in `doInBackground` and read in `onPostExecute`. It must be set
     * on every path that returns null.
     */
    private ErrorType errorType = ErrorType.NETWORK_ERROR;
    private String method;

    /**
     * The stream the reader drains. In this class only the POST branch assigns it, so for any
     * other method the read uses whatever value the field already holds.
     */
    protected InputStream in;

    public BackgroundRequest(Context context, CallbackInterface callbackInterface, JSONObject param,
                             String call, String method) {
        this.param = param;
        this.callbackInterface = callbackInterface;
        this.context = context;
        this.method = method;
        PREFIX_URL = PREFIX_URL + call;
    }


    @Override
    protected void onPreExecute() {

    }

    @Override
    protected JSONObject doInBackground(Void... params) {

        try {

            // Checked before any URL is built, so an offline device reports NETWORK_ERROR without
            // attempting a connection.
            if (!Connection.isAvailable(context)) {
                errorType = ErrorType.NETWORK_ERROR;
                return null;
            }
            HttpURLConnection httpURLConnection = null;
            StringBuilder result = new StringBuilder();

            // The match ignores case, so "post" also sends a body. Any other method skips
            // connection setup entirely.
            if (method.equalsIgnoreCase("POST")) {
                URL url = new URL(PREFIX_URL);
                Log.i("URL PARAM", PREFIX_URL + this.param.toString());
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod(method);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestProperty("Content-Type",
                        "application/json; charset=UTF-8");
                OutputStream os = httpURLConnection.getOutputStream();
                // The body is the whole `param` object serialized and encoded as UTF-8. Closing
                // the stream before `getInputStream` completes the upload before the reply is
                // read.
                os.write(this.param.toString().getBytes("UTF-8"));
                os.close();
                in = httpURLConnection.getInputStream();
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;

            // `readLine` strips line breaks. JSON needs none between tokens, so the joined text
            // still parses.
            while ((line = br.readLine()) != null) {
                result.append(line);
            }
            br.close();
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            Log.i("result", result.toString());

            // Throws `JSONException` when the reply is not a single JSON object, for example an
            // array or an HTML error page.
            return new JSONObject(result.toString());

        } catch (MalformedURLException e) {
            errorType = ErrorType.PAGE_NOT_FOUND;
            e.printStackTrace();
        } catch (IOException e) {
            errorType = ErrorType.IO_ERROR;
            e.printStackTrace();
        } catch (JSONException e) {
            errorType = ErrorType.JSON_PARSER_ERROR;
            e.printStackTrace();
        } catch (Exception e) {
            errorType = ErrorType.JSON_PARSER_ERROR;
            e.printStackTrace();
        }

        return null;

    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);

        // Null covers both the offline early return and every catch branch. `errorType` tells the
        // two apart.
        if (jsonObject == null) {
            callbackInterface.onRequestFailed(errorType);
        } else {
            callbackInterface.onRequestSuccess(jsonObject);
        }
    }

    public enum ErrorType {
        NETWORK_ERROR,
        IO_ERROR,
        JSON_PARSER_ERROR,
        PAGE_NOT_FOUND
    }

    public interface CallbackInterface {
        void onRequestSuccess(JSONObject jsonObject);

        void onRequestFailed(ErrorType type);
    }

}
