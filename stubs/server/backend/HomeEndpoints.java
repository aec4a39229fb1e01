/*
 * Part of the backend stand-in for the app's server (used by the tests and the start): the home
 * screen's calls: the home sections (/home), the cheers and delivery rules
 * (/configurations/cheers), the locations (/locations, with the version the config announces), and
 * plain placeholder images (/images/<name>.svg) that the home data points at. Each reply is
 * computed from the request and the stored data, in the shape of the app's models
 * (ModelHomeScreenInfo, ModelCheersConfigApiResponce, ModelLocationApiResponce).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Map;

public final class HomeEndpoints implements Endpoints {

    @Override
    public void register(Router router) {
        router.api("POST", "/home", HomeEndpoints::home);
        router.api("POST", "/configurations/cheers", HomeEndpoints::cheersConfig);
        router.api("POST", "/locations", HomeEndpoints::locations);
        router.at("GET", "/images/{name}", HomeEndpoints::image);
    }

    // ---- home --------------------------------------------------------------------------------

    /**
     * POST /home (ApiRequests.loadHomeScreen), location_id = the chosen location ("0" for none):
     * the cover (a message tile, then the member's savings this year, or a welcome tile and the
     * upgrade button for a trial member), the categories of that location and its featured tiles.
     * A suspended membership is refused with code 403, on which the app signs the member out.
     */
    static Reply home(Request r) {
        JsonObject member = r.member();
        if (member == null) {
            return CoreEndpoints.signInFirst();
        }
        if ("suspended".equals(Data.str(member, "status"))) {
            JsonObject body = new JsonObject();
            body.addProperty("success", false);
            body.addProperty("message", "Your membership is suspended. Please contact us.");
            body.addProperty("code", 403);
            return Reply.json(422, body);
        }
        JsonObject store = r.store();
        JsonObject settings = store.getAsJsonObject("home_settings");
        String location = r.text("location_id");
        boolean trial = "trial".equals(Data.str(member, "member_type"));

        JsonArray sections = new JsonArray();
        sections.add(coverSection(r, member, settings, trial));
        JsonArray categories = new JsonArray();
        for (JsonElement e : Data.list(store, "categories")) {
            if (inLocation(e.getAsJsonObject(), location)) {
                categories.add(categoryTile(r, e.getAsJsonObject()));
            }
        }
        sections.add(section("categories", "categories", null, categories));
        for (JsonElement e : Data.list(store, "home_sections")) {
            JsonObject stored = e.getAsJsonObject();
            JsonArray tiles = new JsonArray();
            for (JsonElement t : stored.getAsJsonArray("tiles")) {
                if (inLocation(t.getAsJsonObject(), location)) {
                    JsonObject tile = expand(r, t.getAsJsonObject());
                    tile.remove("location_ids");
                    tiles.add(tile);
                }
            }
            if (tiles.size() > 0) {
                JsonObject section = section(Data.str(stored, "identifier"), Data.str(stored, "section_identifier"),
                        Data.str(stored, "title"), tiles);
                section.addProperty("section_title_color", Data.str(stored, "section_title_color"));
                section.addProperty("section_bg_color", Data.str(stored, "section_bg_color"));
                sections.add(section);
            }
        }

        JsonObject data = new JsonObject();
        data.add("homeSections", sections);
        data.add("validationParams", CoreEndpoints.validationParams(member, r.session()));
        data.addProperty("kaligoEncryptedString", "member=" + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(("member:" + Data.str(member, "id")).getBytes(StandardCharsets.UTF_8)));
        data.addProperty("isKaligoTravelEnable", Data.str(settings, "kaligo_travel_enabled"));
        data.addProperty("kaligoSignInApiEndpoint", expand(r, Data.str(settings, "kaligo_sign_in_endpoint")));
        data.addProperty("isAccessTravelEnable", Data.str(settings, "access_travel_enabled"));
        if (Data.flag(settings, "access_travel_enabled")) {
            ActionsEndpoints.addAccessTravel(r, data);
        }
        data.addProperty("showUpgradeButton", trial);
        if (trial) {
            data.addProperty("upgradeBtnTitle", Data.str(settings, "upgrade_button_title"));
            data.addProperty("upgradeButtonBackgroundColor", Data.str(settings, "upgrade_button_color"));
            data.addProperty("upgradeButtonTitleColor", Data.str(settings, "upgrade_button_title_color"));
        }
        boolean travelHere = false;
        for (JsonElement e : categories) {
            travelHere |= "Travel".equals(Data.str(e.getAsJsonObject(), "apiName"));
        }
        if (travelHere && Data.flag(store.getAsJsonObject("config"), "getawaysEnable")) {
            data.add("getawaysPrePopupContent", expand(r, settings.getAsJsonObject("getaways_pre_popup")));
        }
        return Reply.ok(data);
    }

    private static JsonObject coverSection(Request r, JsonObject member, JsonObject settings, boolean trial) {
        JsonArray tiles = new JsonArray();
        JsonObject messaging = new JsonObject();
        messaging.addProperty("identifier", "messaging");
        messaging.addProperty("tileId", "messaging");
        messaging.add("messages", settings.get("cover_messages").deepCopy());
        messaging.addProperty("mainTopTextColor", Data.str(settings, "cover_text_color"));
        messaging.addProperty("mainTopColor", Data.str(settings, "cover_color"));
        tiles.add(messaging);
        if (trial) {
            JsonObject freemium = new JsonObject();
            freemium.addProperty("identifier", "freemium");
            freemium.addProperty("tileId", "freemium");
            freemium.addProperty("welcomeTitle", "Welcome, " + Data.str(member, "firstname"));
            freemium.addProperty("foregroundText", Data.str(settings, "trial_text"));
            freemium.addProperty("foregroundTextAdditional", "Your trial ends on "
                    + Data.str(member, "membership_expiration_date").substring(0, 10) + ".");
            tiles.add(freemium);
        } else {
            double saved = 0;
            int used = 0;
            String year = String.valueOf(LocalDate.now().getYear());
            for (JsonElement e : Data.list(r.store(), "redemptions")) {
                JsonObject redemption = e.getAsJsonObject();
                String time = Data.str(redemption, "redemption_time");
                if (Data.str(member, "id").equals(Data.str(redemption, "member_id"))
                        && time != null && time.startsWith(year)) {
                    used++;
                    String savings = Data.str(redemption, "savings");
                    saved += savings == null || savings.isEmpty() ? 0 : Double.parseDouble(savings);
                }
            }
            JsonObject figures = new JsonObject();
            figures.addProperty("savings_this_year", saved);
            figures.addProperty("savings_this_year_label", "You saved (" + Data.str(member, "currency") + ") this year");
            figures.addProperty("offers_used", used);
            figures.addProperty("smiles_earned", 0);
            JsonObject savings = new JsonObject();
            savings.addProperty("identifier", "savings");
            savings.addProperty("tileId", "savings");
            savings.add("savings", figures);
            tiles.add(savings);
        }
        return section("cover", "cover", null, tiles);
    }

    private static JsonObject categoryTile(Request r, JsonObject category) {
        JsonObject tile = new JsonObject();
        tile.addProperty("identifier", "category");
        tile.addProperty("tileId", Data.str(category, "id"));
        tile.addProperty("categoryId", category.get("id").getAsInt());
        for (String field : new String[]{"apiName", "analyticsCategoryName", "displayName", "categoryColor"}) {
            tile.addProperty(field, Data.str(category, field));
        }
        String key = Data.str(category, "apiName").toLowerCase();
        tile.addProperty("image", r.baseUrl() + "/images/" + key + ".svg");
        tile.addProperty("mapPinUrl", r.baseUrl() + "/images/" + key + "_pin.svg");
        tile.addProperty("mapPinInvalidUrl", r.baseUrl() + "/images/" + key + "_pin_off.svg");
        return tile;
    }

    private static JsonObject section(String identifier, String sectionIdentifier, String title, JsonArray tiles) {
        JsonObject section = new JsonObject();
        section.addProperty("identifier", identifier);
        section.addProperty("section_identifier", sectionIdentifier);
        section.addProperty("title", title);
        section.add("tiles", tiles);
        return section;
    }

    /** No location chosen ("0" or none) sees everything; otherwise only what lists the location. */
    private static boolean inLocation(JsonObject item, String location) {
        if (location.isEmpty() || location.equals("0") || !item.has("location_ids")) {
            return true;
        }
        for (JsonElement id : item.getAsJsonArray("location_ids")) {
            if (id.getAsString().equals(location)) {
                return true;
            }
        }
        return false;
    }

    // ---- cheers and delivery rules -----------------------------------------------------------

    /**
     * POST /configurations/cheers (ApiRequests.loadCheersConfig): the rules of every active
     * location, which the app stores and reads back by location and category; each cheers rule
     * carries today's date, against which the app checks the member's age.
     */
    static Reply cheersConfig(Request r) {
        if (r.member() == null) {
            return CoreEndpoints.signInFirst();
        }
        JsonArray cheers = new JsonArray();
        for (JsonElement e : Data.list(r.store(), "cheers_rules")) {
            if (activeLocation(r.store(), Data.str(e.getAsJsonObject(), "location_id"))) {
                JsonObject rule = expand(r, e.getAsJsonObject());
                rule.addProperty("date_today", LocalDate.now().toString());
                cheers.add(rule);
            }
        }
        JsonArray delivery = new JsonArray();
        for (JsonElement e : Data.list(r.store(), "delivery_rules")) {
            if (activeLocation(r.store(), Data.str(e.getAsJsonObject(), "location_id"))) {
                delivery.add(expand(r, e.getAsJsonObject()));
            }
        }
        JsonObject data = new JsonObject();
        data.add("cheers_rules", cheers);
        data.add("delivery_rules", delivery);
        return Reply.ok(data);
    }

    private static boolean activeLocation(JsonObject store, String id) {
        JsonObject location = Data.byId(store, "locations", id);
        return location != null && Data.flag(location, "active");
    }

    // ---- locations ---------------------------------------------------------------------------

    /**
     * POST /locations (ApiRequests.loadLocations): every location, active ones and those coming
     * soon, with the list's version, the one the config announces (config "locations"), which the
     * app keeps to know when to ask again.
     */
    static Reply locations(Request r) {
        JsonArray locations = new JsonArray();
        for (JsonElement e : Data.list(r.store(), "locations")) {
            locations.add(e.deepCopy());
        }
        JsonObject data = new JsonObject();
        data.add("locations", locations);
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        body.addProperty("version", Data.str(r.store().getAsJsonObject("config"), "locations"));
        body.addProperty("http_response", 200);
        body.add("data", data);
        return Reply.json(200, body);
    }

    // ---- placeholder images ------------------------------------------------------------------

    /**
     * GET /images/<name>.svg: a plain square in the colour of the category the name starts with
     * (grey for anything else), which the app's image loader decodes as SVG.
     */
    static Reply image(Request r) {
        String name = r.pathParam("name");
        if (!name.endsWith(".svg")) {
            return Reply.error(404, "No such image: " + name);
        }
        String color = "#9E9E9E";
        for (JsonElement e : Data.list(r.store(), "categories")) {
            String apiName = Data.str(e.getAsJsonObject(), "apiName").toLowerCase();
            if (name.startsWith(apiName)) {
                color = Data.str(e.getAsJsonObject(), "categoryColor");
            }
        }
        return Reply.text(200, "image/svg+xml", "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"64\" height=\"64\">"
                + "<rect width=\"64\" height=\"64\" fill=\"" + color + "\"/></svg>");
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** A copy in which addresses written relative to this server ("{base}/...") are made whole. */
    static JsonObject expand(Request r, JsonObject object) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : object.entrySet()) {
            copy.add(e.getKey(), expand(r, e.getValue()));
        }
        return copy;
    }

    private static JsonElement expand(Request r, JsonElement value) {
        if (value.isJsonObject()) {
            return expand(r, value.getAsJsonObject());
        }
        if (value.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement e : value.getAsJsonArray()) {
                copy.add(expand(r, e));
            }
            return copy;
        }
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(expand(r, value.getAsString()));
        }
        return value.deepCopy();
    }

    private static String expand(Request r, String value) {
        return value == null ? null : value.replace("{base}", r.baseUrl());
    }
}
