package co.in.telvotia.app.olx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import auctionstub.AuctionServer;
import keystorestub.AndroidKeyStoreProvider;
import co.in.telvotia.app.olx.utils.Preference;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the tests: the server replacement, a logged-in buyer, waiting for replies. */
public final class TestSupport {
    public static final String BUYER = "B1001", MOBILE = "9876543210", PASSWORD = "pass123";
    public static final String BASE = "http://localhost:8089";

    static {
        AndroidKeyStoreProvider.install();
    }

    private TestSupport() {
    }

    public static AuctionServer server() {
        return AuctionServer.startOnce(8089);
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the server and stores what a past login of the approved buyer left behind. */
    public static void loggedIn() {
        server();
        Preference.setPrefBoolean(app(), "is_login", true);
        Preference.setPrefString(app(), "user_id", BUYER);
        Preference.setPrefSecret(app(), "password", PASSWORD);
        autoTime(true);
    }

    /** Registers a new buyer (with the given registration fields) and logs in as him; returns his id. */
    public static String loggedInAsNewBuyer(JSONObject fields) throws Exception {
        loggedIn();
        String mobile = String.format("7%09d", System.nanoTime() % 1000000000L), id = "N" + mobile;
        JSONObject r = api("register", fields.put("user_id", id).put("mobile_no", mobile));
        Preference.setPrefString(app(), "user_id", id);
        Preference.setPrefSecret(app(), "password", r.getString("message").replaceAll(".*: ", ""));
        return id;
    }

    public static void autoTime(boolean on) {
        ContentResolver cr = app().getContentResolver();
        Settings.Global.putInt(cr, Settings.Global.AUTO_TIME, on ? 1 : 0);
        Settings.Global.putInt(cr, Settings.Global.AUTO_TIME_ZONE, on ? 1 : 0);
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits without running the main looper, so what other threads post to it stays queued. */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the next activity the given one starts. */
    public static Intent awaitStarted(Activity activity) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits until the list shows at least n laid-out rows. */
    public static void awaitRows(RecyclerView list, int n) {
        await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            return list.getChildCount() >= n;
        });
    }

    /** Calls the server replacement directly, as another client would. */
    public static JSONObject api(String call, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/api/" + call).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
