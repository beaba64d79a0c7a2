// A small stand-in for the auction server the app talks to, for local runs and tests:
// the HTTP side (POST /api/<callName>, vehicle images, image lists and valuation reports).
package auctionstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

/**
 * Serves the app's calls from in-memory state loaded from the seed file (system property
 * {@code stub.seed}, else {@code stubs/seed.json} relative to the working directory).
 * Listens on 127.0.0.1 only; the URLs it hands out start with {@code http://localhost:<port>}.
 */
public class AuctionServer {

    private static final String JSON = "application/json; charset=UTF-8";
    private static AuctionServer instance;

    private final HttpServer http;
    private final AuctionState state;
    private final String baseUrl;

    private AuctionServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://localhost:" + http.getAddress().getPort();
        try {
            state = new AuctionState(System.getProperty("stub.seed", "stubs/seed.json"), baseUrl);
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            throw e;
        }
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "auction-stub");
            t.setDaemon(true);
            return t;
        }));
        // Started from a daemon thread so that the dispatcher thread it creates is a daemon too
        // and a test JVM can exit; main() keeps the process alive by joining itself.
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Starts the server once per JVM. Later calls return the running instance whatever port they
     * name. If the port is already bound by something else, prints a note and returns null.
     */
    public static synchronized AuctionServer startOnce(int port) {
        if (instance != null) return instance;
        try {
            instance = new AuctionServer(port);
        } catch (BindException e) {
            System.err.println("auction stub: port " + port + " is already in use: " + e.getMessage());
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        AuctionServer server = startOnce(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        if (server == null) System.exit(1);
        System.out.println("auction stub listening on " + server.baseUrl);
        Thread.currentThread().join();
    }

    /** The version string replied as {@code versionCode} by the login calls. */
    public void setAppVersion(String v) {
        state.appVersion = v;
    }

    /** The deviceId last stored by a login of this buyer, or null. */
    public String deviceIdOf(String userId) {
        synchronized (state) {
            AuctionState.Buyer b = state.buyers.get(userId);
            return b == null ? null : b.deviceId;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] parts = ex.getRequestURI().getPath().split("/");
            String kind = parts.length > 1 ? parts[1] : "";
            if (kind.equals("api") && parts.length == 3) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject req = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                JsonObject reply = state.call(parts[2], req);
                if (reply == null) send(ex, 404, JSON, AuctionState.fail("message", "Unknown call: " + parts[2]).toString());
                else send(ex, 200, JSON, reply.toString());
                return;
            }
            synchronized (state) {
                AuctionState.Vehicle v = parts.length > 2 ? state.vehicles.get(parts[2]) : null;
                boolean media = v != null && v.photos;
                if (kind.equals("images") && parts.length == 3) {
                    send(ex, 200, JSON, imageList(v, media).toString());
                } else if (kind.equals("img") && parts.length == 4 && media && parts[3].matches("[0-3]\\.png")) {
                    send(ex, 200, "image/png", png(parts[3].charAt(0) - '0'));
                } else if (kind.equals("report") && parts.length == 3 && media) {
                    send(ex, 200, "text/html; charset=UTF-8", report(v));
                } else {
                    send(ex, 404, "text/plain; charset=UTF-8", "Not found");
                }
            }
        } catch (Exception e) {
            send(ex, 200, JSON, AuctionState.fail("exception", "Bad request: " + e).toString());
        } finally {
            ex.close();
        }
    }

    private JsonObject imageList(AuctionState.Vehicle v, boolean media) {
        if (!media) {
            JsonObject o = new JsonObject();
            o.addProperty("status", "false");
            o.addProperty("message", "Image Not Available");
            return o;
        }
        JsonArray images = new JsonArray();
        for (int n = 1; n <= 3; n++) images.add(baseUrl + "/img/" + v.auctionListId + "/" + n + ".png");
        JsonObject o = new JsonObject();
        o.addProperty("status", "true");
        o.add("images", images);
        return o;
    }

    /** A solid-colour 320x240 PNG, its hue depending on n. */
    private static byte[] png(int n) throws IOException {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(n / 4f, 0.55f, 0.85f));
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String report(AuctionState.Vehicle v) {
        String[][] rows = {
                {"Auction", v.auctionListId}, {"Make and model", v.makeAndModel}, {"Variant", v.variant},
                {"Year", String.valueOf(v.year)}, {"Mileage (km)", v.mileage}, {"Fuel", v.fuelType},
                {"Owners", v.ownerShip}, {"Registration", v.registrationNo}, {"Location", v.location},
                {"Seller", v.seller}, {"RC required", v.rcRequired}, {"Start price", String.valueOf(v.startPrice)},
                {"Current quote", String.valueOf(v.currentQuote())}, {"Bids", String.valueOf(v.bids.size())}};
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Valuation report ")
                .append(v.auctionListId).append("</title></head><body><h1>Valuation report: ")
                .append(v.makeAndModel).append(' ').append(v.variant).append("</h1><table>");
        for (String[] r : rows) sb.append("<tr><th>").append(r[0]).append("</th><td>").append(r[1]).append("</td></tr>");
        return sb.append("</table></body></html>").toString();
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
