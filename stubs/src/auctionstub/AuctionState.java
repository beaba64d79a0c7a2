// A small stand-in for the auction server the app talks to, for local runs and tests:
// the in-memory state (buyers, vehicles, bids) and the answers to the app's POST calls.
package auctionstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class AuctionState {

    static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

    static class Buyer {
        String userId, mobile, password, firstName = "", emailId = "", panNumber = "", location = "";
        boolean approved;
        int limit;
        String deviceId; // null until a login stores one
        String prefmake = "NA", prefLocation = "NA", prefRegLocation = "NA";
        String prefkilometers = "0", prefOwners = "0", vehicleAge = "0";
    }

    static class Bid {
        String buyerId, bidType;
        int amount;
        long offsetMinutes; // seed only
        long time;
    }

    static class Vehicle {
        String auctionListId, makeAndModel, variant, mileage, fuelType, ownerShip, location;
        String registrationNo, agreementNo, communityName, communityNo, seller, rcRequired;
        int year, startPrice, incrementPrice;
        long startOffsetMinutes, endOffsetMinutes;
        boolean photos = true;
        List<Bid> bids = new ArrayList<>();
        long start, end;

        int currentQuote() { return bids.isEmpty() ? startPrice : top().amount; }
        Bid top() { return bids.isEmpty() ? null : bids.get(bids.size() - 1); }
        boolean isTop(String buyerId) { return top() != null && top().buyerId.equals(buyerId); }
        boolean live(long now) { return start <= now && now < end; }

        Bid lastBidOf(String buyerId) {
            Bid last = null;
            for (Bid b : bids) if (b.buyerId.equals(buyerId)) last = b;
            return last;
        }

        int highestBidOf(String buyerId) {
            int max = 0;
            for (Bid b : bids) if (b.buyerId.equals(buyerId)) max = Math.max(max, b.amount);
            return max;
        }
    }

    static class Seed {
        String appVersion;
        List<String> locations, makes;
        List<Buyer> buyers;
        List<Vehicle> vehicles;
    }

    volatile String appVersion;
    final List<String> locations, makes;
    final Map<String, Buyer> buyers = new LinkedHashMap<>();
    final Map<String, Vehicle> vehicles = new LinkedHashMap<>();
    final String baseUrl;
    private final Random random = new Random();

    AuctionState(String seedPath, String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        Seed seed;
        try (Reader r = Files.newBufferedReader(Paths.get(seedPath), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(r, Seed.class);
        }
        long now = System.currentTimeMillis();
        appVersion = seed.appVersion;
        locations = seed.locations;
        makes = seed.makes;
        for (Buyer b : seed.buyers) buyers.put(b.userId, b);
        for (Vehicle v : seed.vehicles) {
            v.start = now + v.startOffsetMinutes * 60_000L;
            v.end = now + v.endOffsetMinutes * 60_000L;
            for (Bid b : v.bids) b.time = now + b.offsetMinutes * 60_000L;
            vehicles.put(v.auctionListId, v);
        }
    }

    // ---- helpers ----

    static String str(JsonObject req, String key) {
        JsonElement e = req.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static JsonObject reply(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    static JsonObject fail(String key, String text) {
        JsonObject o = reply("Failure");
        o.addProperty(key, text);
        return o;
    }

    Buyer byMobile(String mobile) {
        for (Buyer b : buyers.values()) if (b.mobile.equals(mobile)) return b;
        return null;
    }

    String newPassword() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    /** Limit minus the top bids this buyer holds on vehicles other than {@code except}. */
    int availableLimit(Buyer b, Vehicle except) {
        int used = 0;
        for (Vehicle v : vehicles.values()) if (v != except && v.isTop(b.userId)) used += v.currentQuote();
        return b.limit - used;
    }

    String imageLink(Vehicle v) { return v.photos ? baseUrl + "/img/" + v.auctionListId + "/0.png" : "NA"; }
    String imagesLink(Vehicle v) { return v.photos ? baseUrl + "/images/" + v.auctionListId : "NA"; }
    String reportLink(Vehicle v) { return v.photos ? baseUrl + "/report/" + v.auctionListId : "NA"; }

    // ---- the app's calls ----

    synchronized JsonObject call(String name, JsonObject req) {
        switch (name) {
            case "userLogin": return login(byMobile(String.valueOf(str(req, "buyerMobileNumber"))), req,
                    "Invalid mobile number or password");
            case "authenticateUser": return login(buyers.get(String.valueOf(str(req, "userId"))), req,
                    "Invalid user id or password");
            case "register": return register(req);
            case "forgetPassword": return forgetPassword(req);
            case "regularEvent": return regularEvent(req);
            case "regularVechicleRoom": return vehicleRoom(req);
            case "regularBidding": return bid(req);
            case "myBidding": return myBidding(req);
            case "myAccount": return myAccount(req);
            case "updateAccDetails": return updateAccount(req);
            case "addPreference": return addPreference(req);
            case "masterLocation": case "location": case "registerIn": return list("arrayLocation", locations);
            case "make": return list("arrayMake", makes);
            default: return null;
        }
    }

    JsonObject login(Buyer b, JsonObject req, String failText) {
        if (b == null || !b.password.equals(str(req, "password"))) return fail("message", failText);
        String deviceId = str(req, "deviceId");
        if (deviceId != null) b.deviceId = deviceId;
        JsonObject o = reply("Success");
        o.addProperty("permission", b.approved ? "y" : "n");
        if (!b.approved) o.addProperty("message", "Your account is awaiting approval");
        o.addProperty("userId", b.userId);
        o.addProperty("versionCode", appVersion);
        return o;
    }

    JsonObject register(JsonObject req) {
        String mobile = str(req, "mobile_no"), userId = str(req, "user_id");
        if (mobile != null && byMobile(mobile) != null) return fail("excpetion", "Mobile number already registered");
        if (userId != null && buyers.containsKey(userId)) return fail("excpetion", "User ID already registered");
        Buyer b = new Buyer();
        b.userId = userId;
        for (int n = 1001 + buyers.size(); b.userId == null || b.userId.isEmpty() || buyers.containsKey(b.userId); n++)
            b.userId = "B" + n;
        b.mobile = mobile == null ? "" : mobile;
        b.password = newPassword();
        b.firstName = str(req, "user_name") == null ? "" : str(req, "user_name");
        b.emailId = str(req, "emailId") == null ? "" : str(req, "emailId");
        b.location = str(req, "state") == null ? "" : str(req, "state");
        buyers.put(b.userId, b);
        JsonObject o = reply("Success");
        o.addProperty("message", "Registered successfully, awaiting approval. Password: " + b.password);
        return o;
    }

    JsonObject forgetPassword(JsonObject req) {
        Buyer b = byMobile(String.valueOf(str(req, "buyerMobileNumber")));
        if (b == null) return fail("excpetion", "Mobile number not registered");
        b.password = newPassword();
        JsonObject o = reply("Success");
        o.addProperty("message", "Password reset. New password: " + b.password);
        return o;
    }

    JsonObject regularEvent(JsonObject req) {
        String buyerId = String.valueOf(str(req, "buyerId"));
        long now = System.currentTimeMillis();
        JsonArray list = new JsonArray(), mine = new JsonArray();
        for (Vehicle v : vehicles.values()) {
            if (!v.live(now)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("year", v.year);
            o.addProperty("imageLink", imageLink(v));
            o.addProperty("totalBids", v.bids.size());
            o.addProperty("imageStatus", v.photos ? "Y" : "N");
            o.addProperty("aivaluationReport", reportLink(v));
            o.addProperty("detailedImageLink", imagesLink(v));
            o.addProperty("location", v.location);
            o.addProperty("rcRequired", v.rcRequired);
            o.addProperty("communityNo", v.communityNo);
            o.addProperty("auctionListId", v.auctionListId);
            o.addProperty("endDateAndTime", TIME.format(Instant.ofEpochMilli(v.end)));
            o.addProperty("startPrice", v.startPrice);
            o.addProperty("currentQuote", v.currentQuote());
            o.addProperty("startDateAndTime", TIME.format(Instant.ofEpochMilli(v.start)));
            o.addProperty("incrementPrice", v.incrementPrice);
            o.addProperty("registrationNo", v.registrationNo);
            o.addProperty("mileage", v.mileage);
            o.addProperty("makeAndModel", v.makeAndModel);
            o.addProperty("variant", v.variant);
            o.addProperty("ownerShip", v.ownerShip);
            o.addProperty("fuelType", v.fuelType);
            list.add(o);
            if (v.lastBidOf(buyerId) != null) {
                JsonObject d = new JsonObject();
                d.addProperty("auctionListId", v.auctionListId);
                d.addProperty("winStatus", v.isTop(buyerId) ? "Win" : "Lose");
                d.addProperty("currentBuyerBidAmount", v.highestBidOf(buyerId));
                mine.add(d);
            }
        }
        JsonObject o = reply("Success");
        o.add("vechicleList", list);
        o.add("currentBuyerDetails", mine);
        return o;
    }

    JsonObject vehicleRoom(JsonObject req) {
        Vehicle v = vehicles.get(String.valueOf(str(req, "auctionlistid")));
        if (v == null) return fail("exception", "Vehicle not found");
        JsonObject o = reply("Success");
        o.addProperty("currentQuote", v.currentQuote());
        o.addProperty("incrementPrice", v.incrementPrice);
        return o;
    }

    JsonObject bid(JsonObject req) {
        Buyer b = buyers.get(String.valueOf(str(req, "buyerId")));
        Vehicle v = vehicles.get(String.valueOf(str(req, "auctionlistid")));
        if (b == null) return fail("exception", "Buyer not found");
        if (v == null) return fail("exception", "Vehicle not found");
        long now = System.currentTimeMillis();
        if (!v.live(now)) return fail("exception", "Auction is not live");
        int amount;
        try {
            amount = Integer.parseInt(String.valueOf(str(req, "buyerBidAmount")).trim());
        } catch (NumberFormatException e) {
            return fail("exception", "Invalid bid amount");
        }
        int min = v.currentQuote() + v.incrementPrice;
        if (amount < min) return fail("exception", "Bid amount must be at least " + min);
        if (amount > availableLimit(b, v)) return fail("exception", "Bid exceeds your available limit");
        Bid bid = new Bid();
        bid.buyerId = b.userId;
        bid.amount = amount;
        bid.bidType = str(req, "bidType");
        bid.time = now;
        v.bids.add(bid);
        JsonObject o = reply("Success");
        o.addProperty("message", "Bid placed successfully");
        return o;
    }

    JsonObject myBidding(JsonObject req) {
        String buyerId = String.valueOf(str(req, "buyerId"));
        JsonArray list = new JsonArray();
        for (Vehicle v : vehicles.values()) {
            Bid last = v.lastBidOf(buyerId);
            if (last == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("auctionListingId", v.auctionListId);
            o.addProperty("aivaluationReport", reportLink(v));
            o.addProperty("detailedImageLink", imagesLink(v));
            o.addProperty("imageLink", imageLink(v));
            o.addProperty("bidDateAndTime", TIME.format(Instant.ofEpochMilli(last.time)));
            o.addProperty("winStatus", v.isTop(buyerId) ? "Win" : "Lose");
            o.addProperty("yourQuote", v.highestBidOf(buyerId));
            o.addProperty("currentQuote", v.currentQuote());
            o.addProperty("makeAndModel", v.makeAndModel);
            o.addProperty("communityName", v.communityName);
            o.addProperty("agreementNo", v.agreementNo);
            o.addProperty("registrationNo", v.registrationNo);
            o.addProperty("seller", v.seller);
            o.addProperty("location", v.location);
            o.addProperty("mileage", v.mileage);
            o.addProperty("fuelType", v.fuelType);
            o.addProperty("year", String.valueOf(v.year));
            list.add(o);
        }
        if (list.size() == 0) return fail("exception", "No Record Found");
        JsonObject o = reply("Success");
        o.add("regularBidDetails", list);
        return o;
    }

    JsonObject myAccount(JsonObject req) {
        Buyer b = buyers.get(String.valueOf(str(req, "buyerId")));
        if (b == null) return fail("message", "Buyer not found");
        int quoted = 0, won = 0;
        for (Vehicle v : vehicles.values()) {
            if (v.lastBidOf(b.userId) != null) quoted++;
            if (v.isTop(b.userId)) won++;
        }
        JsonObject o = reply("Success");
        o.addProperty("quotedVehicle", quoted);
        o.addProperty("vehicleWon", won);
        o.addProperty("location", b.location);
        o.addProperty("firstName", b.firstName);
        o.addProperty("mobileNumber", b.mobile);
        o.addProperty("password", b.password);
        o.addProperty("panNumber", b.panNumber);
        o.addProperty("emailId", b.emailId);
        o.addProperty("availableLimit", availableLimit(b, null));
        o.addProperty("prefmake", b.prefmake);
        o.addProperty("prefLocation", b.prefLocation);
        o.addProperty("prefkilometers", b.prefkilometers);
        o.addProperty("prefRegLocation", b.prefRegLocation);
        o.addProperty("prefOwners", b.prefOwners);
        o.addProperty("vehicle_age", b.vehicleAge);
        return o;
    }

    JsonObject updateAccount(JsonObject req) {
        Buyer b = buyers.get(String.valueOf(str(req, "buyerId")));
        if (b == null) return fail("message", "Buyer not found");
        if (str(req, "firstName") != null) b.firstName = str(req, "firstName");
        if (str(req, "emailId") != null) b.emailId = str(req, "emailId");
        if (str(req, "panNumber") != null) b.panNumber = str(req, "panNumber");
        if (str(req, "password") != null) b.password = str(req, "password");
        if (str(req, "location") != null) b.location = str(req, "location");
        JsonObject o = reply("Success");
        o.addProperty("message", "Profile updated successfully");
        return o;
    }

    JsonObject addPreference(JsonObject req) {
        Buyer b = buyers.get(String.valueOf(str(req, "buyerId")));
        if (b == null) return fail("message", "Buyer not found");
        boolean reset = "1".equals(str(req, "resetStaus"));
        b.prefmake = reset ? "NA" : orDefault(str(req, "make"), "NA");
        b.prefLocation = reset ? "NA" : orDefault(str(req, "auction_location"), "NA");
        b.prefRegLocation = reset ? "NA" : orDefault(str(req, "reg_location"), "NA");
        b.prefkilometers = reset ? "0" : orDefault(str(req, "kms"), "0");
        b.prefOwners = reset ? "0" : orDefault(str(req, "owners"), "0");
        b.vehicleAge = reset ? "0" : orDefault(str(req, "vehicle_age"), "0");
        JsonObject o = reply("Success");
        o.addProperty("message", reset ? "Preferences reset successfully" : "Preferences updated successfully");
        return o;
    }

    static String orDefault(String value, String dflt) {
        return value == null || value.isEmpty() ? dflt : value;
    }

    JsonObject list(String key, List<String> values) {
        JsonArray a = new JsonArray();
        for (String s : values) a.add(s);
        JsonObject o = reply("Success");
        o.add(key, a);
        return o;
    }
}
