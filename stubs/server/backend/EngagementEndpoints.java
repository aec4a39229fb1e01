/*
 * Part of the backend stand-in for the app's server (used by the tests and the start): the
 * engagement (messaging) server that app.endpoints.ApiUrls names under c_game.getMessagingUrl
 * (base + "/messaging"): member and push-token registration (initialize/app, initialize/platform),
 * the newsfeed, the campaigns an action triggers (campaign fetch), push tracking and conversions,
 * and the in-app message pages that campaigns link to. The SDK posts JSON and reads
 * {"meta":{"code":"200"},"data":...}; a refusal is meta.code 4xx with "message" and "errors".
 * Data: seed.json "engagement_campaigns" and "engagement_newsfeed"; what the app sends is kept in
 * engagement_users, engagement_tokens, engagement_deliveries, engagement_tracking and
 * engagement_conversions.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class EngagementEndpoints implements Endpoints {

    static final String BASE = "/messaging";
    /** The page address an in-app message's close link uses (app.dialog2 dismisses on it). */
    static final String CLOSE_URL = "http://close.sdk.example/";

    @Override
    public void register(Router router) {
        router.at("POST", BASE + "/initialize/app", EngagementEndpoints::initializeApp);
        router.at("POST", BASE + "/initialize/platform", EngagementEndpoints::initializePlatform);
        router.at("POST", BASE + "/newsfeed/get_news", EngagementEndpoints::newsfeed);
        router.at("POST", BASE + "/create/campaign/action/trigger", EngagementEndpoints::trigger);
        router.at("POST", BASE + "/push/tracking/service", EngagementEndpoints::tracking);
        router.at("POST", BASE + "/create/campaign/conversion", EngagementEndpoints::conversion);
        router.at("GET", BASE + "/inapp/{id}", EngagementEndpoints::inappPage);
    }

    // ---- members and tokens ------------------------------------------------------------------

    /** Registers the member (user_id, or user_data.user_id on an update) with its user_data. */
    static Reply initializeApp(Request r) {
        JsonObject body = body(r);
        JsonObject userData = body.has("user_data") && body.get("user_data").isJsonObject()
                ? body.getAsJsonObject("user_data") : new JsonObject();
        String userId = blankToNull(Data.str(body, "user_id"));
        if (userId == null) {
            userId = blankToNull(Data.str(userData, "user_id"));
        }
        if (userId == null) {
            return refusal("422", "A user_id is required.");
        }
        if (Data.byId(r.store(), "members", userId) == null) {
            return refusal("404", "No member " + userId + ".");
        }
        JsonObject user = Data.find(r.store(), "engagement_users", "user_id", userId);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("user_id", userId);
            user.add("user_data", new JsonObject());
            Data.list(r.store(), "engagement_users").add(user);
        }
        JsonObject stored = user.getAsJsonObject("user_data");
        userData.entrySet().forEach(e -> stored.add(e.getKey(), e.getValue()));
        user.addProperty("updated", Instant.now().toString());
        JsonObject data = new JsonObject();
        data.addProperty("user_id", userId);
        return ok(data);
    }

    /** Keeps the device's push token (per token: platform, member, enabled or not). */
    static Reply initializePlatform(Request r) {
        JsonObject body = body(r);
        String token = blankToNull(Data.str(body, "token"));
        if (token == null) {
            return refusal("422", "A push token is required.");
        }
        JsonObject record = Data.find(r.store(), "engagement_tokens", "token", token);
        if (record == null) {
            record = new JsonObject();
            record.addProperty("token", token);
            Data.list(r.store(), "engagement_tokens").add(record);
        }
        record.addProperty("platform", Data.str(body, "platform"));
        String userId = blankToNull(Data.str(body, "user_id"));
        if (userId != null) {
            record.addProperty("user_id", userId);
        }
        record.addProperty("enabled", !body.has("enabled") || Data.flag(body, "enabled"));
        record.addProperty("updated", Instant.now().toString());
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("enabled", record.get("enabled").getAsBoolean());
        return ok(data);
    }

    // ---- newsfeed ----------------------------------------------------------------------------

    /**
     * The member's news (EngagementApiClient.send): items of the template asked for (all without
     * one), meant for everyone or for this member, and, where an item has a place, only when the
     * position sent is within its radius; newest first.
     */
    static Reply newsfeed(Request r) {
        JsonObject body = body(r);
        String userId = blankToNull(Data.str(body, "user_id"));
        if (userId == null) {
            return refusal("422", "A user_id is required.");
        }
        String template = blankToNull(Data.str(body, "template"));
        Double lat = number(Data.str(body, "latitude"));
        Double lng = number(Data.str(body, "longitude"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : Data.list(r.store(), "engagement_newsfeed")) {
            JsonObject item = e.getAsJsonObject();
            if (template != null && !template.equalsIgnoreCase(Data.str(item, "template"))) {
                continue;
            }
            if (!meantFor(item, userId)) {
                continue;
            }
            if (item.has("latitude")) {
                if (lat == null || lng == null || distanceKm(lat, lng, item.get("latitude").getAsDouble(),
                        item.get("longitude").getAsDouble()) > item.get("radius_km").getAsDouble()) {
                    continue;
                }
            }
            items.add(item);
        }
        items.sort((a, b) -> Data.str(b, "published").compareTo(Data.str(a, "published")));
        JsonArray news = new JsonArray();
        for (JsonObject item : items) {
            news.add(withBase(item, r.baseUrl()));
        }
        JsonObject data = new JsonObject();
        data.add("news", news);
        return ok(data);
    }

    // ---- campaigns ---------------------------------------------------------------------------

    /**
     * The campaigns an action triggers for the member (CampaignFetcher): "open" without a uri, else
     * the uri's host (e.g. app://offers gives "offers"); mode "inapp", "push" or "both" (default)
     * picks the kind. Each campaign is delivered once: the one whose track_key the app sends (the
     * push it just showed) and every one returned are marked delivered to the member.
     */
    static Reply trigger(Request r) {
        JsonObject body = body(r);
        String userId = blankToNull(Data.str(body, "user_id"));
        if (userId == null) {
            return refusal("422", "A user_id is required.");
        }
        JsonObject shown = Data.find(r.store(), "engagement_campaigns", "track_key", blankToNull(Data.str(body, "track_key")));
        if (shown != null) {
            markDelivered(r.store(), shown, userId);
        }
        String action = "open";
        String uri = blankToNull(Data.str(body, "uri"));
        if (uri != null) {
            try {
                String host = URI.create(uri).getHost();
                if (host == null) {
                    return refusal("422", "The uri names no action: " + uri);
                }
                action = host.toLowerCase(Locale.ROOT);
            } catch (IllegalArgumentException e) {
                return refusal("422", "The uri is not valid: " + uri);
            }
        }
        String mode = blankToNull(Data.str(body, "mode"));
        JsonArray campaigns = new JsonArray();
        for (JsonElement e : Data.list(r.store(), "engagement_campaigns")) {
            JsonObject campaign = e.getAsJsonObject();
            boolean push = "push".equals(Data.str(campaign, "campaign_type"));
            if ("inapp".equals(mode) && push || "push".equals(mode) && !push) {
                continue;
            }
            if (!action.equals(Data.str(campaign, "trigger")) || !meantFor(campaign, userId)
                    || delivered(r.store(), campaign, userId)) {
                continue;
            }
            markDelivered(r.store(), campaign, userId);
            campaigns.add(alertOf(campaign, userId, r.baseUrl()));
        }
        JsonObject data = new JsonObject();
        data.add("campaigns", campaigns);
        return ok(data);
    }

    /**
     * The "alert" JSON of a campaign for a member, as the engagement server sends it in a push's
     * data and as the trigger reply lists it (PushNotificationHandler reads these keys).
     */
    public static JsonObject alertOf(JsonObject campaign, String userId, String baseUrl) {
        JsonObject alert = new JsonObject();
        alert.addProperty("is_hero_platform", true);
        alert.addProperty("is_silent", Data.flag(campaign, "silent"));
        alert.addProperty("user_id", userId);
        alert.addProperty("track_key", Data.str(campaign, "track_key"));
        alert.addProperty("campaign_type", Data.str(campaign, "campaign_type"));
        if ("push".equals(Data.str(campaign, "campaign_type"))) {
            alert.addProperty("data", Data.str(campaign, "message"));
        } else {
            alert.addProperty("message_type", Data.str(campaign, "message_type"));
            if (campaign.has("position")) {
                alert.addProperty("position", Data.str(campaign, "position"));
            }
            alert.addProperty("inapp_view_link", baseUrl + BASE + "/inapp/" + Data.str(campaign, "id"));
            alert.addProperty("auto_close", Data.flag(campaign, "auto_close"));
        }
        return alert;
    }

    /** The in-app message page a campaign links to: its title, text, action link and close link. */
    static Reply inappPage(Request r) {
        JsonObject campaign = Data.byId(r.store(), "engagement_campaigns", r.pathParam("id"));
        if (campaign == null || "push".equals(Data.str(campaign, "campaign_type"))) {
            return Reply.text(404, "text/html; charset=utf-8", "<html><body><p>No such message.</p></body></html>");
        }
        String html = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(Data.str(campaign, "title")) + "</title></head>"
                + "<body style=\"font-family:sans-serif;margin:12px\">"
                + "<h3>" + escape(Data.str(campaign, "title")) + "</h3>"
                + "<p>" + escape(Data.str(campaign, "message")) + "</p>"
                + "<p><a id=\"action\" href=\"" + escape(withBase(Data.str(campaign, "link"), r.baseUrl())) + "\">"
                + escape(Data.str(campaign, "button")) + "</a> "
                + "<a id=\"close\" href=\"" + CLOSE_URL + "\">Close</a></p></body></html>";
        return Reply.text(200, "text/html; charset=utf-8", html);
    }

    // ---- tracking ----------------------------------------------------------------------------

    /** An event on a campaign's message (EventTracker: "clicked" with the link), by its track key. */
    static Reply tracking(Request r) {
        JsonObject body = body(r);
        String event = blankToNull(Data.str(body, "event"));
        if (event == null) {
            return refusal("422", "An event is required.");
        }
        JsonObject campaign = Data.find(r.store(), "engagement_campaigns", "track_key", blankToNull(Data.str(body, "track_key")));
        if (campaign == null) {
            return refusal("404", "No campaign has the track key " + Data.str(body, "track_key") + ".");
        }
        JsonObject record = new JsonObject();
        record.addProperty("campaign_id", Data.str(campaign, "id"));
        record.addProperty("track_key", Data.str(campaign, "track_key"));
        record.addProperty("event", event);
        record.addProperty("url", Data.str(body, "url"));
        record.addProperty("user_id", Data.str(body, "user_id"));
        record.addProperty("campaign_receive_date", Data.str(body, "campaign_receive_date"));
        JsonArray tracking = Data.list(r.store(), "engagement_tracking");
        tracking.add(record);
        int count = 0;
        for (JsonElement e : tracking) {
            if (Data.str(campaign, "id").equals(Data.str(e.getAsJsonObject(), "campaign_id"))
                    && event.equals(Data.str(e.getAsJsonObject(), "event"))) {
                count++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("campaign_id", Data.str(campaign, "id"));
        data.addProperty("event", event);
        data.addProperty("count", count);
        return ok(data);
    }

    /** A member's conversion on a campaign, counted once per member. */
    static Reply conversion(Request r) {
        JsonObject body = body(r);
        String userId = blankToNull(Data.str(body, "user_id"));
        JsonObject campaign = Data.find(r.store(), "engagement_campaigns", "track_key", blankToNull(Data.str(body, "track_key")));
        if (userId == null || campaign == null) {
            return refusal(userId == null ? "422" : "404", userId == null ? "A user_id is required."
                    : "No campaign has the track key " + Data.str(body, "track_key") + ".");
        }
        JsonArray conversions = Data.list(r.store(), "engagement_conversions");
        boolean already = false;
        for (JsonElement e : conversions) {
            JsonObject c = e.getAsJsonObject();
            already |= userId.equals(Data.str(c, "user_id")) && Data.str(campaign, "id").equals(Data.str(c, "campaign_id"));
        }
        if (!already) {
            JsonObject record = new JsonObject();
            record.addProperty("campaign_id", Data.str(campaign, "id"));
            record.addProperty("user_id", userId);
            conversions.add(record);
        }
        JsonObject data = new JsonObject();
        data.addProperty("campaign_id", Data.str(campaign, "id"));
        data.addProperty("counted", !already);
        return ok(data);
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static JsonObject body(Request r) {
        JsonElement json = r.json();
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    private static Reply ok(JsonElement data) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", "200");
        JsonObject body = new JsonObject();
        body.add("meta", meta);
        body.addProperty("message", "OK");
        body.add("data", data);
        return Reply.json(200, body);
    }

    /** A refusal the SDK reads from a 200 reply: meta.code, message and errors. */
    private static Reply refusal(String code, String message) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", code);
        JsonObject body = new JsonObject();
        body.add("meta", meta);
        body.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(message);
        body.add("errors", errors);
        return Reply.json(200, body);
    }

    /** A campaign or news item with "audience" "all", or a list of member ids holding userId. */
    private static boolean meantFor(JsonObject item, String userId) {
        JsonElement audience = item.get("audience");
        if (audience == null || audience.isJsonPrimitive() && "all".equals(audience.getAsString())) {
            return true;
        }
        if (audience.isJsonArray()) {
            for (JsonElement id : audience.getAsJsonArray()) {
                if (userId.equals(id.getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean delivered(JsonObject store, JsonObject campaign, String userId) {
        for (JsonElement e : Data.list(store, "engagement_deliveries")) {
            JsonObject d = e.getAsJsonObject();
            if (userId.equals(Data.str(d, "user_id")) && Data.str(campaign, "id").equals(Data.str(d, "campaign_id"))) {
                return true;
            }
        }
        return false;
    }

    private static void markDelivered(JsonObject store, JsonObject campaign, String userId) {
        if (!delivered(store, campaign, userId)) {
            JsonObject d = new JsonObject();
            d.addProperty("campaign_id", Data.str(campaign, "id"));
            d.addProperty("user_id", userId);
            Data.list(store, "engagement_deliveries").add(d);
        }
    }

    private static JsonObject withBase(JsonObject item, String baseUrl) {
        JsonObject copy = item.deepCopy();
        copy.remove("audience");
        for (String key : new ArrayList<>(copy.keySet())) {
            JsonElement v = copy.get(key);
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                copy.addProperty(key, withBase(v.getAsString(), baseUrl));
            }
        }
        return copy;
    }

    /** Addresses in the data are written relative to this server: "{base}/offers/brunch". */
    private static String withBase(String value, String baseUrl) {
        return value != null && value.startsWith("{base}") ? baseUrl + value.substring("{base}".length()) : value;
    }

    private static Double number(String s) {
        try {
            return s == null ? null : Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String blankToNull(String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
