/*
 * Checks how the two request classes report outcomes. NetworkRequest runs against a local HTTP
 * server that answers by path, and BackgroundRequest runs against the test server. Both callbacks
 * write into the single slot got. result() clears that slot, runs one call and waits until a
 * callback fills it, so each assertion sees only its own request's answer, and calls must run one
 * after another.
 */
package co.in.telvotia.app.olx;

import static co.in.telvotia.app.olx.TestSupport.*;
import static co.in.telvotia.app.olx.connecivity.BackgroundRequest.ErrorType.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import co.in.telvotia.app.olx.connecivity.BackgroundRequest;
import co.in.telvotia.app.olx.connecivity.NetworkRequest;
import co.in.telvotia.app.olx.screen.LoginScreen;
import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Set;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rules under every call: NetworkRequest's error texts and BackgroundRequest's failure types. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {
    /**
     * A one-element array, so the anonymous callbacks can store into it.
     */
    private final Object[] got = new Object[1];
    private final BackgroundRequest.CallbackInterface cb = new BackgroundRequest.CallbackInterface() {
        public void onRequestSuccess(JSONObject o) {
            got[0] = o;
        }

        public void onRequestFailed(BackgroundRequest.ErrorType t) {
            got[0] = t;
        }
    };

    private Object result(Runnable call) {
        got[0] = null;
        call.run();
        await(() -> got[0] != null);
        return got[0];
    }

    /**
     * Returns whatever NetworkRequest reported: an error string, or the JSONObject if the request
     * succeeded.
     */
    private Object failure(Activity a, String base, String path) {
        return result(() -> new NetworkRequest(a, new NetworkRequest.CallBackInterface() {
            public void onRequestSuccess(JSONObject o) {
                got[0] = o;
            }

            public void onRequestFailed(String error) {
                got[0] = error;
            }
        }, new JSONObject(), base, path, "POST").execute());
    }

    @Test
    public void networkRequestMapsErrorsToMessages() throws Exception {
        // A snapshot of the threads that already exist, so only dispatcher threads started by
        // these requests are checked at the end.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Port 0 lets the system pick a free loopback port, which is then read back for base.
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // /500 answers with status 500, /empty answers 200 with "{}", and every other path answers
        // 200 with "not json".
        s.createContext("/", ex -> {
            String p = ex.getRequestURI().getPath();
            byte[] body = (p.equals("/empty") ? "{}" : "not json").getBytes();
            ex.sendResponseHeaders(p.equals("/500") ? 500 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        s.start();
        String base = "http://127.0.0.1:" + s.getAddress().getPort();
        Activity a = Robolectric.buildActivity(LoginScreen.class).setup().get();
        // A 500 gives the server message and a non-JSON body gives "Parser error try again". An
        // empty but valid object gives the different text "Parser Error".
        assertEquals("Server error try again", failure(a, base, "/500"));
        assertEquals("Parser error try again", failure(a, base, "/text"));
        assertEquals("Parser Error", failure(a, base, "/empty"));
        // Once the server is stopped, the same path that gave a parser error now gives the
        // no-connection message.
        s.stop(0);
        assertEquals("No network connection try again", failure(a, base, "/text"));
        // Each request's queue ends its dispatcher threads once the answer has come.
        await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t instanceof NetworkDispatcher && !before.contains(t)));
    }

    @Test
    public void backgroundRequestReportsFailureTypes() {
        // Only starts the test server; the returned value is not needed here.
        server();
        JSONObject p = new JSONObject();
        // An unknown call name on the test server is reported as IO_ERROR.
        assertEquals(IO_ERROR, result(() -> new BackgroundRequest(app(), cb, p, "noSuchCall", "POST").execute()));
        // The instance initializer puts a non-JSON stream into the field in before execute, so the
        // parse step fails with JSON_PARSER_ERROR.
        assertEquals(JSON_PARSER_ERROR, result(() -> new BackgroundRequest(app(), cb, p, "", "GET") {
            {
                in = new ByteArrayInputStream("not json".getBytes());
            }
        }.execute()));
        // With no active network, even the known call regularEvent fails with NETWORK_ERROR.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(NETWORK_ERROR, result(() -> new BackgroundRequest(app(), cb, p, "regularEvent", "POST").execute()));
    }
}
