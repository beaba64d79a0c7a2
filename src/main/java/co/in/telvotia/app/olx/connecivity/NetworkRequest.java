/*
 * Sends one JSON request through Volley and reports the result to a `CallBackInterface`,
 * optionally behind a modal progress HUD. The constructors only decide the URL, the HTTP method,
 * the body and whether the HUD shows. `onPreExecute` shows the HUD on the main thread.
 * `doInBackground` merely builds and enqueues a `JsonObjectRequest`, so the task finishes long
 * before the reply arrives. The reply or error then reaches Volley's listeners, which stop the
 * per-task queue, dismiss the HUD and translate the outcome into `onRequestSuccess` or a readable
 * failure message.
 */
package co.in.telvotia.app.olx.connecivity;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import co.in.telvotia.app.olx.utils.Constant;
import co.in.telvotia.app.olx.utils.Helper;
import co.in.telvotia.app.olx.widgets.ProgressHUD;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

public class NetworkRequest extends AsyncTask<Void, String, Void> {

    private ProgressHUD progressHUD;
    private Context context;
    private int requestMethod;
    private boolean isProgress;
    private JSONObject params;
    private NetworkRequest.CallBackInterface listener;
    /**
     * Begins as the base URL. Each constructor then either appends a path, replaces it with `live
     * + path`, or replaces it with the path alone.
     */
    private String url = Helper.getBaseUrl(Constant.RELEASE_MODE);
    /**
     * Created lazily in `getJsonObject` and stopped by whichever listener fires first.
     */
    private RequestQueue requestQueue = null;


    /**
     * Always shows the HUD. For "POST" with path "myBidding" the URL becomes base + "myBidding".
     * For "GET" the path replaces the URL, so the caller must pass an absolute URL. The string
     * switch is case-sensitive and throws on a null method. Any other value leaves `requestMethod`
     * at its default 0 and the URL at the bare base.
     */
    public NetworkRequest(Context context, NetworkRequest.CallBackInterface listener,
                          JSONObject params, String path, String method) {

        this.context = context;

        isProgress = true;

        this.params = params;

        switch (method) {
            case "POST":
                url = url + path;
                requestMethod = Request.Method.POST;
                break;
            case "GET":
                url = path;
                requestMethod = Request.Method.GET;
                break;
        }

        Log.i("url -->", url + " --> param --> " + params);
        this.listener = listener;
    }


    /**
     * `live` replaces the base URL for both methods. The log line shows only the path, not the
     * full URL.
     */
    public NetworkRequest(Context context, NetworkRequest.CallBackInterface listener,
                          JSONObject params, String live, String path, String method) {

        this.context = context;

        url = live + path;

        isProgress = true;

        this.params = params;
        Log.i("url -->", path + "--> param --> " + params);
        switch (method) {
            case "POST":
                requestMethod = Request.Method.POST;
                break;
            case "GET":
                requestMethod = Request.Method.GET;
                break;
        }

        this.listener = listener;
    }


    /**
     * Unlike the first constructor, this one appends `path` to the base for GET too. Passing
     * `isProgress` false runs the request with no HUD.
     */
    public NetworkRequest(Context context, boolean isProgress, NetworkRequest.CallBackInterface listener,
                          JSONObject params, String path, String method) {

        this.context = context;

        url = url + path;

        this.isProgress = isProgress;

        this.params = params;
        Log.i("url -->", url + "--> param --> " + params);
        switch (method) {
            case "POST":
                requestMethod = Request.Method.POST;
                break;
            case "GET":
                requestMethod = Request.Method.GET;
                break;
        }

        this.listener = listener;
    }

    /**
     * Combines the explicit `live` host with the progress flag. The full URL is `live + path`
     * whatever the method.
     */
    public NetworkRequest(Context context, boolean isProgress, NetworkRequest.CallBackInterface listener,
                          JSONObject params, String live, String path, String method) {

        this.context = context;

        url = live + path;

        this.isProgress = isProgress;

        this.params = params;

        Log.i("url -->", path + " --> param --> " + params);
        switch (method) {
            case "POST":
                requestMethod = Request.Method.POST;
                break;
            case "GET":
                requestMethod = Request.Method.GET;
                break;
        }

        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // `progressHUD` is assigned only here and only when `isProgress` is set, so both listeners
        // guard `dismiss` with the same flag.
        if (isProgress) {
            progressHUD = ProgressHUD.show(context, "Loading...", true, false);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        // Only enqueues. Volley does the network work on its own threads, so this returns almost
        // at once.
        getJsonObject();

        return null;
    }

    /**
     * Runs before the response arrives and carries no result. Outcomes are delivered solely
     * through the Volley listeners.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

    }

    public interface CallBackInterface {
        void onRequestSuccess(JSONObject jsonObject);

        void onRequestFailed(String error);
    }


    private void getJsonObject() {
        // Captured before queue creation, so the logged duration in nanoseconds includes queue
        // start-up, waiting and network time.
        final long startTime = System.nanoTime();
        // Each task runs once, so every request builds its own queue. It is stopped when the
        // reply or the error comes, which ends its dispatcher threads.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context);

        // `params` becomes the JSON request body. The listeners close over `requestQueue`,
        // `listener` and `progressHUD`, so these must be set before a reply can arrive.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(requestMethod, url, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        requestQueue.stop();
                        Log.i("response --> ", jsonObject.toString());
                        long endTime = System.nanoTime();
                        long duration = endTime - startTime;
                        Log.d("TIME", "Process Time ==>" + duration);
                        // An empty object "{}" counts as failure "Parser Error". A single key is
                        // enough for success.
                        if (jsonObject.keys().hasNext()) {
                            listener.onRequestSuccess(jsonObject);
                        } else {
                            listener.onRequestFailed("Parser Error");
                        }

                        // On success the HUD is dismissed after the caller's callback has run,
                        // whereas the error path dismisses it first.
                        if (isProgress) {
                            progressHUD.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();

                if (isProgress) {
                    progressHUD.dismiss();
                }

                error.printStackTrace();
                String errorMessage;

                // Order matters because `NoConnectionError` is a subclass of `NetworkError` in
                // Volley. Testing `NetworkError` earlier would turn "No network connection" into
                // "Network error".
                if (error instanceof TimeoutError)
                    errorMessage = "Connection timeout try again";
                else if (error instanceof NoConnectionError)
                    errorMessage = "No network connection try again";
                else if (error instanceof AuthFailureError)
                    errorMessage = "AuthFailure error try again";
                else if (error instanceof ServerError)
                    errorMessage = "Server error try again";
                else if (error instanceof NetworkError)
                    errorMessage = "Network error try again";
                else if (error instanceof ParseError)
                    errorMessage = "Parser error try again";
                else
                    errorMessage = "Server error try again";

                // Errors always reach the caller as one of these fixed strings, never as the raw
                // `VolleyError`.
                listener.onRequestFailed(errorMessage);
            }
        });

        // A single attempt with a 10000 ms timeout. With 0 retries the backoff multiplier never
        // applies, so a slow server surfaces as TimeoutError after 10 s.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // `Volley.newRequestQueue` already started the queue, so adding the request is what begins
        // dispatch.
        requestQueue.add(jsonRequest);
    }
}
