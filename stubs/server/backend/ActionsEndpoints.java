/*
 * Part of the backend stand-in for the app's server (used by the tests and the start): the calls of
 * the home actions: the VIP keys (/validate/key from VipKeyDialog, /validates for the
 * e-mail activation link), the tutorial's pages (/app/tutorial), the getaways links
 * (/kaligo/deeplink), the profile picture (/user/profile, served back under /profile_images/ as SVG),
 * and the access travel sign-in that /home carries. Each reply is computed from the request and the
 * stored data (seed keys vip_key_codes, tutorial_pages, getaway_links, access_travel), in the shape of
 * the app's models (ModelVipKeyApiResult, TutorialApiResponse, ModelGetAwayDeeplinkInfo) or of the
 * JSON the callers read (HomeScreenActions.validateVipKey, ProfileImageFragment).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public final class ActionsEndpoints implements Endpoints {

    /** The largest profile picture taken (the app sends it 720 px wide, PNG). */
    private static final int MAX_IMAGE_BYTES = 4 * 1024 * 1024;
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    @Override
    public void register(Router router) {
        router.api("POST", "/validate/key", ActionsEndpoints::validateKey);
        router.api("POST", "/validates", ActionsEndpoints::activate);
        router.api("POST", "/app/tutorial", ActionsEndpoints::tutorial);
        router.api("GET", "/kaligo/deeplink", ActionsEndpoints::getawayLink);
        router.api("POST", "/user/profile", ActionsEndpoints::profileImage);
        router.at("GET", "/profile_images/{name}", ActionsEndpoints::storedImage);
    }

    // ---- VIP keys ----------------------------------------------------------------------------

    /**
     * POST /validate/key (ApiRequests.validateVipKey): customer_id, vip_key, and
     * is_cheers_condition_agreed=1 once the member accepted the cheers terms. A key held in the data
     * and not yet used unlocks its membership for the member: success "true" with the member's login
     * data (ModelVipKeyApiResult.ModelVipKeyInfo) and the key's message. A cheers key first answers
     * is_cheers 1 / is_product_unlocked 0, so that the app asks for the terms. Anything else is
     * refused with success "false" and the reason.
     */
    static Reply validateKey(Request r) {
        if (r.member() == null) {
            return CoreEndpoints.signInFirst();
        }
        JsonObject member = r.member();
        if (!r.text("customer_id").equals(Data.str(member, "id"))) {
            return Reply.refused("This VIP key can only be added to your own account.", null);
        }
        String code = r.text("vip_key");
        if (code.isEmpty()) {
            return Reply.refused("Please enter your VIP key.", null);
        }
        JsonObject key = keyOf(r.store(), code);
        String problem = key == null ? "The VIP key " + code + " is not valid." : unusable(key, member);
        if (problem != null) {
            return Reply.refused(problem, null);
        }
        boolean cheers = Data.flag(key, "is_cheers");
        boolean agreed = r.text("is_cheers_condition_agreed").equals("1");
        JsonObject data = CoreEndpoints.loginInfo(member, r.session());
        data.addProperty("is_cheers", cheers ? 1 : 0);
        data.addProperty("location_id", Data.str(key, "location_id"));
        if (cheers && !agreed) {
            data.addProperty("is_product_unlocked", 0);
            return Reply.ok("Please accept the terms of the cheers offers first.", data);
        }
        String message = unlock(key, member);
        data = CoreEndpoints.loginInfo(member, r.session());
        data.addProperty("is_cheers", cheers ? 1 : 0);
        data.addProperty("is_product_unlocked", 1);
        data.addProperty("location_id", Data.str(key, "location_id"));
        data.addProperty("message", message);
        return Reply.ok(message, data);
    }

    /**
     * POST /validates (ApiRequests.postEmailActivation): the activation link e-mailed to a member,
     * email and key. A key held in the data for that e-mail address, which is the signed-in member's
     * own, unlocks its membership. The reply is read as JSON: success, message and
     * data.validation_status "true" or "false".
     */
    static Reply activate(Request r) {
        if (r.member() == null) {
            return CoreEndpoints.signInFirst();
        }
        JsonObject member = r.member();
        String email = r.text("email");
        String code = r.text("key");
        JsonObject key = keyOf(r.store(), code);
        String problem;
        if (!email.equalsIgnoreCase(Data.str(member, "email"))) {
            problem = "This activation link was sent to another e-mail address.";
        } else if (key == null || !email.equalsIgnoreCase(Data.str(key, "email"))) {
            problem = "This activation link is not valid.";
        } else {
            problem = unusable(key, member);
        }
        JsonObject data = new JsonObject();
        if (problem != null) {
            data.addProperty("validation_status", "false");
            return Reply.ok(problem, data);
        }
        data.addProperty("validation_status", "true");
        return Reply.ok(unlock(key, member), data);
    }

    private static JsonObject keyOf(JsonObject store, String code) {
        for (JsonElement e : Data.list(store, "vip_key_codes")) {
            if (code.equalsIgnoreCase(Data.str(e.getAsJsonObject(), "key"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Why the member can't use the key, or null when it can. */
    private static String unusable(JsonObject key, JsonObject member) {
        String usedBy = Data.str(key, "used_by");
        if (usedBy != null) {
            return usedBy.equals(Data.str(member, "id")) ? "You have already added this VIP key."
                    : "This VIP key has already been used.";
        }
        String email = Data.str(key, "email");
        if (email != null && !email.equalsIgnoreCase(Data.str(member, "email"))) {
            return "This VIP key belongs to another account.";
        }
        return null;
    }

    /** The key is used up and the member holds its membership from today; returns the message. */
    private static String unlock(JsonObject key, JsonObject member) {
        LocalDate until = LocalDate.now().plusMonths(key.get("months").getAsLong());
        key.addProperty("used_by", Data.str(member, "id"));
        key.addProperty("used_on", LocalDate.now().toString());
        member.addProperty("member_type", Data.str(key, "member_type"));
        member.addProperty("using_trial", "0");
        member.addProperty("membership_expiration_date", until + " 11:59:59");
        if (Data.flag(key, "is_cheers")) {
            member.addProperty("own_cheers", true);
        }
        return "Your " + Data.str(key, "product") + " is active until " + until + ".";
    }

    // ---- tutorial ----------------------------------------------------------------------------

    /**
     * POST /app/tutorial (ApiRequests.loadTutorial), language: the tutorial's pages in that
     * language (English where it has none), in their order (TutorialApiResponse data.tutorials).
     */
    static Reply tutorial(Request r) {
        List<JsonObject> pages = pagesIn(r.store(), r.text("language"));
        if (pages.isEmpty()) {
            pages = pagesIn(r.store(), "en");
        }
        pages.sort(Comparator.comparingInt(p -> p.get("position").getAsInt()));
        JsonArray tutorials = new JsonArray();
        for (JsonObject page : pages) {
            JsonObject shown = new JsonObject();
            shown.addProperty("title", Data.str(page, "title"));
            shown.addProperty("description", Data.str(page, "description"));
            tutorials.add(shown);
        }
        JsonObject data = new JsonObject();
        data.add("tutorials", tutorials);
        return Reply.ok(data);
    }

    private static List<JsonObject> pagesIn(JsonObject store, String language) {
        List<JsonObject> pages = new ArrayList<>();
        for (JsonElement e : Data.list(store, "tutorial_pages")) {
            if (language.equalsIgnoreCase(Data.str(e.getAsJsonObject(), "language"))) {
                pages.add(e.getAsJsonObject());
            }
        }
        return pages;
    }

    // ---- getaways ----------------------------------------------------------------------------

    /**
     * GET /kaligo/deeplink (ApiRequests.loadGetawayDeeplink), kaligo_location_identifier: the
     * getaways link of that location (ModelGetAwayDeeplinkInfo: the getaways SDK link or a web page).
     */
    static Reply getawayLink(Request r) {
        String identifier = r.text("kaligo_location_identifier");
        JsonObject link = Data.find(r.store(), "getaway_links", "identifier", identifier);
        if (link == null) {
            return Reply.error(404, "No getaway is linked to " + identifier + ".");
        }
        JsonObject info = new JsonObject();
        info.addProperty("getAwaySdkDeepLink", expand(r, Data.str(link, "getAwaySdkDeepLink")));
        info.addProperty("deepLink", expand(r, Data.str(link, "deepLink")));
        JsonObject data = new JsonObject();
        data.add("getawayInfoModel", info);
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        body.add("modelGetAwayInfoData", data);
        return Reply.json(200, body);
    }

    // ---- profile picture ---------------------------------------------------------------------

    /**
     * POST /user/profile (ProfileImageFragment): profile_image, a PNG in Base64. It becomes the
     * member's picture, served at the address the reply gives (data.profile_image).
     */
    static Reply profileImage(Request r) {
        if (r.member() == null) {
            return CoreEndpoints.signInFirst();
        }
        byte[] png;
        try {
            png = Base64.getDecoder().decode(r.text("profile_image"));
        } catch (IllegalArgumentException e) {
            png = new byte[0];
        }
        if (png.length < 24 || !startsWith(png, PNG_SIGNATURE)) {
            return Reply.error(422, "Please choose a picture.");
        }
        if (png.length > MAX_IMAGE_BYTES) {
            return Reply.error(422, "This picture is too large.");
        }
        String id = Data.str(r.member(), "id");
        JsonObject stored = Data.find(r.store(), "profile_images", "member_id", id);
        if (stored == null) {
            stored = new JsonObject();
            stored.addProperty("member_id", id);
            Data.list(r.store(), "profile_images").add(stored);
        }
        stored.addProperty("png", Base64.getEncoder().encodeToString(png));
        // the PNG header's size (IHDR: width and height, big-endian, from byte 16)
        stored.addProperty("width", java.nio.ByteBuffer.wrap(png, 16, 4).getInt());
        stored.addProperty("height", java.nio.ByteBuffer.wrap(png, 20, 4).getInt());
        String version = UUID.randomUUID().toString().substring(0, 8);
        String address = r.baseUrl() + "/profile_images/" + id + ".svg?v=" + version;
        r.member().addProperty("profile_image", address);
        JsonObject data = new JsonObject();
        data.addProperty("profile_image", address);
        return Reply.ok("Your profile picture has been updated.", data);
    }

    /**
     * GET /profile_images/<member id>.svg: the stored picture, as an SVG image that holds the PNG
     * (the stand-in's replies are text, and the app's image loaders decode SVG).
     */
    static Reply storedImage(Request r) {
        String name = r.pathParam("name");
        JsonObject stored = Data.find(r.store(), "profile_images", "member_id", name.replace(".svg", ""));
        if (stored == null || !name.endsWith(".svg")) {
            return Reply.error(404, "No such picture: " + name);
        }
        return Reply.text(200, "image/svg+xml", "<svg xmlns=\"http://www.w3.org/2000/svg\" "
                + "xmlns:xlink=\"http://www.w3.org/1999/xlink\" width=\"" + stored.get("width").getAsInt()
                + "\" height=\"" + stored.get("height").getAsInt() + "\"><image width=\"100%\" height=\"100%\" "
                + "xlink:href=\"data:image/png;base64," + Data.str(stored, "png") + "\"/></svg>");
    }

    private static boolean startsWith(byte[] bytes, byte[] prefix) {
        for (int i = 0; i < prefix.length; i++) {
            if (bytes[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    // ---- access travel -----------------------------------------------------------------------

    /**
     * What /home adds while access travel is on (HomeScreenPresenter.showAccessTravel signs in with
     * it): the access site's address, the member's key there, and a token for this session.
     */
    static void addAccessTravel(Request r, JsonObject homeData) {
        JsonObject settings = r.store().getAsJsonObject("access_travel");
        if (settings == null || r.session() == null) {
            return;
        }
        if (Data.str(r.session(), "access_token") == null) {
            r.session().addProperty("access_token", UUID.randomUUID().toString().replace("-", ""));
        }
        homeData.addProperty("accessUrl", expand(r, Data.str(settings, "url")));
        homeData.addProperty("accessMemberId", "M" + Data.str(r.member(), "id"));
        homeData.addProperty("accessToken", Data.str(r.session(), "access_token"));
    }

    private static String expand(Request r, String value) {
        return value == null ? null : value.replace("{base}", r.baseUrl());
    }
}
