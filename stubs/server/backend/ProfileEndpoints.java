/*
 * Part of the backend stand-in for the app's server (used by the tests and the start): the member's
 * own pages: the player (savings this year, levels, badges and smiles: /get_user/profile),
 * the savings breakdown and the redemption history (under the redemption base:
 * /redemption/user/redemption/summary and /history), the purchases (/users/{id}/purchases), the
 * friends ranking and unfriending, several members at once (/get_users/{ids}), the member's products
 * (/user/{id}/products), a product's detail (/product/details) and merchants (/merchants), the
 * shared offers received (/sharing/receivedoffers) and the answer to one (/sharing/accept), and a
 * smiles reward bought (/smiles/purchase). Each reply is computed from the request and the stored
 * data (seed keys past_redemptions, past_shares, purchases, friendships, product_catalog,
 * member_products, product_merchants, smiles_accounts, smile_rewards, levels, badges), in the shape
 * of the app's models (ModelPlayerResponce and SmilesResponse, ModelRedemptionSummeryResponse,
 * RedemptionHistoryModel, FriendListModel, ModelUnfriendResponse, ModelMyProductsResponse,
 * ModelProductDetailResponce, ModelProductMerchantsApiResponce, ModelReceivedOffersApiResult,
 * ModelBuyBackOfferResponse).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class ProfileEndpoints implements Endpoints {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Dates as the app's lists parse them (yyyy-MM-dd'T'HH:mm:ssZ). */
    private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx");
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH);

    @Override
    public void register(Router router) {
        router.api("POST", "/get_user/profile", ProfileEndpoints::player);
        router.at("POST", "/redemption/user/redemption/summary", ProfileEndpoints::summary);
        router.at("POST", "/redemption/user/redemption/history", ProfileEndpoints::history);
        router.api("POST", "/users/{id}/purchases", ProfileEndpoints::purchases);
        router.api("POST", "/user/friends/ranking", ProfileEndpoints::ranking);
        router.api("POST", "/user/unfriend", ProfileEndpoints::unfriend);
        router.api("POST", "/get_users/{id}", ProfileEndpoints::members);
        router.api("POST", "/user/{id}/products", ProfileEndpoints::products);
        router.api("POST", "/product/details", ProfileEndpoints::productDetails);
        router.api("POST", "/merchants", ProfileEndpoints::productMerchants);
        router.api("POST", "/sharing/receivedoffers", ProfileEndpoints::receivedOffers);
        router.api("POST", "/sharing/accept", ProfileEndpoints::answerShare);
        router.api("POST", "/smiles/purchase", ProfileEndpoints::buyReward);
    }

    /**
     * The seed's past redemptions and shares join the shared collections, dated that many days
     * before today (days_ago), so that "this year" and the months hold them whenever the stand-in runs.
     */
    @Override
    public void prepare(JsonObject store) {
        LocalDateTime now = LocalDateTime.now().withNano(0);
        for (String[] pair : new String[][]{{"past_redemptions", "redemptions", "redemption_time"},
                {"past_shares", "shares", "created"}}) {
            for (JsonElement e : Data.list(store, pair[0])) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                item.addProperty(pair[2], now.minusDays(item.remove("days_ago").getAsLong()).format(TIME));
                Data.list(store, pair[1]).add(item);
            }
        }
    }

    // ---- the player: savings this year, levels, badges, smiles ---------------------------------

    /**
     * POST /get_user/profile (ApiRequests.loadPlayer, loadSmiles): data.savingsYearlyInt, the levels
     * (reached by this year's savings) and badges (by the number of redemptions), the smiles balance,
     * the expired smiles and the rewards (a Buy Now where the balance covers the reward); the
     * current level and the latest badge at the top level.
     */
    static Reply player(Request r) {
        JsonObject member = r.member();
        if (member == null) {
            return CoreEndpoints.signInFirst();
        }
        JsonObject store = r.store();
        String id = Data.str(member, "id");
        double yearly = 0;
        int count = 0;
        for (JsonObject redemption : redemptionsOf(store, id)) {
            count++;
            if (time(redemption).getYear() == LocalDate.now().getYear()) {
                yearly += number(redemption, "savings");
            }
        }
        JsonObject account = Data.find(store, "smiles_accounts", "member_id", id);
        int balance = account == null ? 0 : (int) number(account, "balance");

        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        JsonObject data = new JsonObject();
        data.addProperty("savingsYearlyInt", (int) Math.round(yearly));

        JsonArray levels = new JsonArray();
        JsonObject current = null;
        for (JsonElement e : Data.list(store, "levels")) {
            JsonObject level = e.getAsJsonObject();
            if (yearly >= number(level, "points") || current == null) {
                current = level;
            }
        }
        for (JsonElement e : Data.list(store, "levels")) {
            JsonObject level = e.getAsJsonObject();
            JsonObject info = new JsonObject();
            info.addProperty("level_id", Data.str(level, "id"));
            info.addProperty("level_name", Data.str(level, "name"));
            info.addProperty("name_en", Data.str(level, "name"));
            info.addProperty("level_desc", Data.str(level, "description"));
            info.addProperty("level_img", Data.str(level, "image"));
            info.addProperty("level_total_points", Data.str(level, "points"));
            info.addProperty("level_earned_points", String.valueOf((int) Math.min(yearly, number(level, "points"))));
            info.addProperty("is_latest_level_earn", level == current && yearly >= number(level, "points") ? 1 : 0);
            info.addProperty("current_smiles", balance);
            levels.add(info);
        }
        data.add("levels", levels);
        if (current != null) {
            body.addProperty("nameLevel", Data.str(current, "name"));
            body.addProperty("isEarnedLevel", yearly >= number(current, "points") ? 1 : 0);
            body.addProperty("imageUrlLevel", Data.str(current, "image"));
        }

        JsonArray badges = new JsonArray();
        JsonObject latest = null;
        for (JsonElement e : Data.list(store, "badges")) {
            JsonObject badge = e.getAsJsonObject();
            boolean earned = count >= number(badge, "min_redemptions");
            if (earned || latest == null) {
                latest = badge;
            }
            JsonObject item = new JsonObject();
            item.addProperty("name", Data.str(badge, "name"));
            item.addProperty("description", Data.str(badge, "description"));
            item.addProperty("imageUrl", Data.str(badge, "image"));
            item.addProperty("isEarned", earned ? 1 : 0);
            badges.add(item);
        }
        data.add("badges", badges);
        if (latest != null) {
            body.addProperty("nameBadge", Data.str(latest, "name"));
            body.addProperty("isEarnedBadge", count >= number(latest, "min_redemptions") ? 1 : 0);
            body.addProperty("imageUrlBadge", Data.str(latest, "image"));
        }

        data.addProperty("current_smiles", balance);
        data.addProperty("expired_smiles", account == null ? 0 : (int) number(account, "expired"));
        JsonArray rewards = new JsonArray();
        for (JsonElement e : Data.list(store, "smile_rewards")) {
            JsonObject reward = e.getAsJsonObject();
            JsonObject smile = new JsonObject();
            smile.addProperty("reward_name", Data.str(reward, "reward_name"));
            smile.addProperty("smile_desc", Data.str(reward, "smile_desc"));
            smile.addProperty("smile_points", (int) number(reward, "smile_points"));
            smile.addProperty("show_buy_button", balance >= number(reward, "smile_points") ? 1 : 0);
            smile.addProperty("expiration_date", Data.str(reward, "expiration_date"));
            JsonObject params = new JsonObject();
            params.addProperty("smile_product_code", Data.str(reward, "code"));
            smile.add("apiparams", params);
            rewards.add(smile);
        }
        data.add("smiles", rewards);
        body.add("data", data);
        return Reply.json(200, body);
    }

    /**
     * POST /smiles/purchase with smile_product_code (a smiles reward; the offers' buy-back, which
     * sends no code, is left to its own group): the reward's smiles come off the balance and the
     * purchase is stored; a balance short of them is refused.
     */
    static Reply buyReward(Request r) {
        String code = r.param("smile_product_code");
        if (code == null) {
            return null;
        }
        if (r.member() == null) {
            return CoreEndpoints.signInFirst();
        }
        JsonObject reward = Data.find(r.store(), "smile_rewards", "code", code);
        if (reward == null) {
            return Reply.error(422, "This reward is no longer offered.");
        }
        String id = Data.str(r.member(), "id");
        JsonObject account = Data.find(r.store(), "smiles_accounts", "member_id", id);
        int balance = account == null ? 0 : (int) number(account, "balance");
        int points = (int) number(reward, "smile_points");
        if (balance < points) {
            return Reply.error(422, "You need " + (points - balance) + " more smiles for "
                    + Data.str(reward, "reward_name") + ".");
        }
        account.addProperty("balance", balance - points);
        JsonObject purchase = new JsonObject();
        purchase.addProperty("id", Data.nextId(r.store(), "smile_purchases"));
        purchase.addProperty("member_id", id);
        purchase.addProperty("code", code);
        purchase.addProperty("points", points);
        purchase.addProperty("time", LocalDateTime.now().withNano(0).format(TIME));
        Data.list(r.store(), "smile_purchases").add(purchase);
        JsonObject data = new JsonObject();
        data.addProperty("success", true);
        return Reply.ok("You bought " + Data.str(reward, "reward_name") + " for " + points + " smiles.", data);
    }

    // ---- savings and redemptions -------------------------------------------------------------

    /**
     * The redemption base's /user/redemption/summary (ApiRequests.loadRedemptionSummary),
     * summary_type by_year or by_month: the member's savings per category in this year or month,
     * each against the total of the period, most saved first.
     */
    static Reply summary(Request r) {
        Reply denied = r.checkAuthorization(true);
        if (denied != null) {
            return denied;
        }
        if (r.member() == null) {
            return CoreEndpoints.signInFirst();
        }
        boolean monthly = "by_month".equals(r.text("summary_type"));
        LocalDate today = LocalDate.now();
        Map<String, Double> byCategory = new LinkedHashMap<>();
        double total = 0;
        for (JsonObject redemption : redemptionsOf(r.store(), Data.str(r.member(), "id"))) {
            LocalDateTime time = time(redemption);
            if (time.getYear() != today.getYear() || monthly && time.getMonthValue() != today.getMonthValue()) {
                continue;
            }
            double savings = number(redemption, "savings");
            byCategory.merge(first(Data.str(describe(r.store(), redemption), "category"), "Other"), savings, Double::sum);
            total += savings;
        }
        List<Map.Entry<String, Double>> sorted = new ArrayList<>(byCategory.entrySet());
        sorted.sort(Map.Entry.<String, Double>comparingByValue().reversed());
        JsonArray data = new JsonArray();
        for (Map.Entry<String, Double> e : sorted) {
            JsonObject progress = new JsonObject();
            JsonObject category = Data.find(r.store(), "categories", "apiName", e.getKey());
            progress.addProperty("name", category == null ? e.getKey() : Data.str(category, "displayName"));
            progress.addProperty("currency", Data.str(r.member(), "currency"));
            progress.addProperty("savings", e.getValue());
            progress.addProperty("total_savings", total);
            data.add(progress);
        }
        return Reply.ok(data);
    }

    /**
     * The redemption base's /user/redemption/history (ApiRequests.loadRedemptionHistory): the
     * member's redemptions by month, newest first.
     */
    static Reply history(Request r) {
        Reply denied = r.checkAuthorization(true);
        if (denied != null) {
            return denied;
        }
        if (r.member() == null) {
            return CoreEndpoints.signInFirst();
        }
        List<JsonObject> redemptions = redemptionsOf(r.store(), Data.str(r.member(), "id"));
        redemptions.sort(Comparator.comparing(ProfileEndpoints::time).reversed());
        Map<String, JsonArray> months = new LinkedHashMap<>();
        for (JsonObject redemption : redemptions) {
            months.computeIfAbsent(time(redemption).format(MONTH), m -> new JsonArray())
                    .add(describe(r.store(), redemption));
        }
        JsonArray groups = new JsonArray();
        months.forEach((month, list) -> {
            JsonObject group = new JsonObject();
            group.addProperty("month", month);
            group.addProperty("redemptionCount", list.size());
            group.add("redemptions", list);
            groups.add(group);
        });
        JsonObject data = new JsonObject();
        data.add("monthWiseRedemmptions", groups);
        return Reply.ok(data);
    }

    /** A redemption as the history shows it: names from the redemption, else from its merchant and outlet. */
    static JsonObject describe(JsonObject store, JsonObject redemption) {
        JsonObject merchant = Data.byId(store, "merchants", Data.str(redemption, "merchant_id"));
        JsonObject outlet = Data.byId(store, "outlets", Data.str(redemption, "outlet_id"));
        JsonObject item = new JsonObject();
        item.addProperty("merchant", first(Data.str(redemption, "merchant_name"), Data.str(merchant, "name")));
        item.addProperty("outlet", first(Data.str(redemption, "outlet_name"), Data.str(outlet, "name")));
        item.addProperty("category", first(Data.str(redemption, "category"), Data.str(merchant, "category")));
        item.addProperty("logoUrl", first(Data.str(redemption, "logo_url"), Data.str(merchant, "logo_small_url")));
        item.addProperty("savings", number(redemption, "savings"));
        return item;
    }

    /**
     * POST /users/{id}/purchases (ApiRequests.loadCustomerPage), limit and offset: the member's own
     * purchases, newest first (name, price, date).
     */
    static Reply purchases(Request r) {
        if (r.member() == null) {
            return CoreEndpoints.signInFirst();
        }
        if (!r.pathParam("id").equals(Data.str(r.member(), "id"))) {
            return Reply.error(422, "You can only see your own purchases.");
        }
        List<JsonObject> own = new ArrayList<>();
        for (JsonElement e : Data.list(r.store(), "purchases")) {
            if (r.pathParam("id").equals(Data.str(e.getAsJsonObject(), "member_id"))) {
                own.add(e.getAsJsonObject());
            }
        }
        own.sort(Comparator.comparing((JsonObject p) -> Data.str(p, "date")).reversed());
        JsonArray data = new JsonArray();
        for (JsonObject p : page(own, r)) {
            JsonObject item = new JsonObject();
            item.addProperty("name", Data.str(p, "name"));
            item.addProperty("price", Data.str(p, "price"));
            item.addProperty("date", Data.str(p, "date"));
            data.add(item);
        }
        return Reply.ok(data);
    }

    // ---- friends -----------------------------------------------------------------------------

    /**
     * POST /user/friends/ranking (ApiRequests.loadFriendList): the member and its friends by their
     * savings this year, most first, in the member's currency (one ranking, one currency).
     */
    static Reply ranking(Request r) {
        if (r.member() == null) {
            return CoreEndpoints.signInFirst();
        }
        JsonObject store = r.store();
        List<JsonObject> people = new ArrayList<>();
        people.add(r.member());
        for (String friend : friendsOf(store, Data.str(r.member(), "id"))) {
            JsonObject member = Data.byId(store, "members", friend);
            if (member != null) {
                people.add(member);
            }
        }
        int year = LocalDate.now().getYear();
        JsonArray ranking = new JsonArray();
        for (JsonObject member : people) {
            double saved = 0;
            for (JsonObject redemption : redemptionsOf(store, Data.str(member, "id"))) {
                saved += time(redemption).getYear() == year ? number(redemption, "savings") : 0;
            }
            JsonObject row = new JsonObject();
            row.addProperty("userId", member.get("id").getAsLong());
            row.addProperty("name", CoreEndpoints.fullName(member));
            row.addProperty("profileImage", first(Data.str(member, "profile_image"), ""));
            row.addProperty("currency", Data.str(r.member(), "currency"));
            row.addProperty("savings", Math.round(saved));
            ranking.add(row);
        }
        List<JsonElement> sorted = new ArrayList<>();
        ranking.forEach(sorted::add);
        sorted.sort(Comparator.comparingLong((JsonElement e) -> e.getAsJsonObject().get("savings").getAsLong()).reversed());
        JsonArray rows = new JsonArray();
        sorted.forEach(rows::add);
        JsonObject data = new JsonObject();
        data.addProperty("title", "Savings this year, " + year);
        data.add("userFriendsRanking", rows);
        return Reply.ok(data);
    }

    /** POST /user/unfriend (ApiRequests.removeFriend), friend_id: the friendship ends on both sides. */
    static Reply unfriend(Request r) {
        if (r.member() == null) {
            return CoreEndpoints.signInFirst();
        }
        String id = Data.str(r.member(), "id");
        String friend = r.text("friend_id");
        JsonArray friendships = Data.list(r.store(), "friendships");
        boolean removed = false;
        for (int i = friendships.size() - 1; i >= 0; i--) {
            JsonObject f = friendships.get(i).getAsJsonObject();
            String a = Data.str(f, "member_id");
            String b = Data.str(f, "friend_id");
            if (id.equals(a) && friend.equals(b) || id.equals(b) && friend.equals(a)) {
                friendships.remove(i);
                removed = true;
            }
        }
        if (!removed) {
            return Reply.error(422, "This member is not your friend.");
        }
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        JsonObject other = Data.byId(r.store(), "members", friend);
        body.addProperty("message", (other == null ? "The member" : CoreEndpoints.fullName(other))
                + " is no longer your friend.");
        return Reply.json(200, body);
    }

    /**
     * POST /get_users/{id1,id2,...}: several members at once (a single id is CoreEndpoints'), the
     * names and member types of those found, in the order asked.
     */
    static Reply members(Request r) {
        if (r.member() == null) {
            return CoreEndpoints.signInFirst();
        }
        JsonArray data = new JsonArray();
        for (String id : r.pathParam("id").split(",")) {
            JsonObject member = Data.byId(r.store(), "members", id.trim());
            if (member != null) {
                JsonObject open = new JsonObject();
                open.addProperty("id", member.get("id").getAsLong());
                open.addProperty("firstname", Data.str(member, "firstname"));
                open.addProperty("lastname", Data.str(member, "lastname"));
                open.addProperty("member_type", Data.str(member, "member_type"));
                data.add(open);
            }
        }
        return Reply.ok(data);
    }

    static Set<String> friendsOf(JsonObject store, String id) {
        Set<String> friends = new LinkedHashSet<>();
        for (JsonElement e : Data.list(store, "friendships")) {
            JsonObject f = e.getAsJsonObject();
            if (id.equals(Data.str(f, "member_id"))) {
                friends.add(Data.str(f, "friend_id"));
            } else if (id.equals(Data.str(f, "friend_id"))) {
                friends.add(Data.str(f, "member_id"));
            }
        }
        return friends;
    }

    // ---- products ----------------------------------------------------------------------------

    /**
     * POST /user/{id}/products (ApiRequests.loadMyProducts): the member's products still valid,
     * grouped by their location (the member's current location selected), each with its expiry.
     */
    static Reply products(Request r) {
        if (r.member() == null) {
            return CoreEndpoints.signInFirst();
        }
        String id = Data.str(r.member(), "id");
        if (!r.pathParam("id").equals(id)) {
            return Reply.error(422, "You can only see your own products.");
        }
        Map<String, JsonArray> byLocation = new LinkedHashMap<>();
        for (JsonElement e : Data.list(r.store(), "member_products")) {
            JsonObject held = e.getAsJsonObject();
            JsonObject product = Data.byId(r.store(), "product_catalog", Data.str(held, "product_id"));
            if (!id.equals(Data.str(held, "member_id")) || product == null
                    || OffsetDateTime.parse(Data.str(held, "expiry"), APP_DATE).isBefore(OffsetDateTime.now())) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", Data.str(product, "id"));
            item.addProperty("name", Data.str(product, "name"));
            item.addProperty("expiryDate", Data.str(held, "expiry"));
            byLocation.computeIfAbsent(Data.str(product, "location_id"), l -> new JsonArray()).add(item);
        }
        JsonArray sections = new JsonArray();
        byLocation.forEach((location, list) -> {
            JsonObject place = Data.byId(r.store(), "locations", location);
            JsonObject section = new JsonObject();
            section.addProperty("sectionTitle", place == null ? location : Data.str(place, "name"));
            section.addProperty("isSelected", location.equals(r.text("location_id")) ? 1 : 0);
            section.add("products", list);
            sections.add(section);
        });
        return Reply.ok(sections);
    }

    /**
     * POST /product/details (ApiRequests.loadProductDetail), product_id: the product's information
     * (its price in every currency), its top merchants (most savings first, three at most) and its
     * supplements, as data.productDetails.
     */
    static Reply productDetails(Request r) {
        if (r.member() == null) {
            return CoreEndpoints.signInFirst();
        }
        JsonObject product = Data.byId(r.store(), "product_catalog", r.text("product_id"));
        if (product == null) {
            return Reply.error(404, "No product has the id " + r.text("product_id") + ".");
        }
        JsonArray details = new JsonArray();
        JsonObject info = new JsonObject();
        info.add("productInfoSection", product.get("info").deepCopy());
        details.add(info);

        List<JsonObject> merchants = merchantsOf(r.store(), Data.str(product, "id"));
        merchants.sort(Comparator.comparingDouble((JsonObject m) -> number(m, "total_savings")).reversed());
        String currency = Data.str(r.member(), "currency");
        JsonArray top = new JsonArray();
        for (JsonObject m : merchants.subList(0, Math.min(3, merchants.size()))) {
            JsonObject card = new JsonObject();
            card.addProperty("name", Data.str(m, "name"));
            card.addProperty("logoUrl", first(Data.str(m, "logo_url"), ""));
            card.addProperty("logoSmallUrl", first(Data.str(m, "logo_small_url"), ""));
            card.addProperty("totalSavings", "Save up to " + currency + " "
                    + new DecimalFormat("###,###", new DecimalFormatSymbols(Locale.ENGLISH)).format(number(m, "total_savings")));
            card.addProperty("colorCode", Data.str(m, "color_code"));
            top.add(card);
        }
        JsonObject section = new JsonObject();
        section.addProperty("merchantSectionTitle", "Top merchants");
        section.add("merchants", top);
        JsonObject merchantsBlock = new JsonObject();
        merchantsBlock.add("merchantInfoSection", section);
        details.add(merchantsBlock);

        if (product.has("supplements")) {
            JsonObject supplements = new JsonObject();
            supplements.add("productSupplements", product.get("supplements").deepCopy());
            details.add(supplements);
        }
        JsonObject data = new JsonObject();
        data.add("productDetails", details);
        return Reply.ok(data);
    }

    /**
     * POST /merchants (ApiRequests.loadProductMerchants): the merchants of the product named by
     * product_sku or product_id, sorted by name (sort=alpha), paged by limit and offset.
     */
    static Reply productMerchants(Request r) {
        if (r.member() == null) {
            return CoreEndpoints.signInFirst();
        }
        JsonObject product = r.param("product_sku") != null
                ? Data.find(r.store(), "product_catalog", "sku", r.text("product_sku"))
                : Data.byId(r.store(), "product_catalog", r.text("product_id"));
        if (product == null) {
            return Reply.error(404, "No such product.");
        }
        List<JsonObject> merchants = merchantsOf(r.store(), Data.str(product, "id"));
        if ("alpha".equals(r.text("sort"))) {
            merchants.sort(Comparator.comparing((JsonObject m) -> Data.str(m, "name")));
        }
        JsonArray data = new JsonArray();
        for (JsonObject m : page(merchants, r)) {
            JsonObject item = m.deepCopy();
            item.remove("products");
            data.add(item);
        }
        return Reply.ok(data);
    }

    static List<JsonObject> merchantsOf(JsonObject store, String productId) {
        List<JsonObject> merchants = new ArrayList<>();
        for (JsonElement e : Data.list(store, "product_merchants")) {
            for (JsonElement p : e.getAsJsonObject().getAsJsonArray("products")) {
                if (p.getAsString().equals(productId)) {
                    merchants.add(e.getAsJsonObject());
                }
            }
        }
        return merchants;
    }

    // ---- shared offers -----------------------------------------------------------------------

    /**
     * POST /sharing/receivedoffers (ApiRequests.loadReceivedOffers): the offers other members shared
     * with this member that it accepted, newest first, each with its sender.
     */
    static Reply receivedOffers(Request r) {
        if (r.member() == null) {
            return CoreEndpoints.signInFirst();
        }
        List<JsonObject> received = new ArrayList<>();
        for (JsonElement e : Data.list(r.store(), "shares")) {
            JsonObject share = e.getAsJsonObject();
            if (Data.str(r.member(), "id").equals(Data.str(share, "to_member_id"))
                    && "accepted".equals(Data.str(share, "status"))) {
                received.add(share);
            }
        }
        received.sort(Comparator.comparing((JsonObject s) -> first(Data.str(s, "created"), "")).reversed());
        JsonArray data = new JsonArray();
        for (JsonObject share : received) {
            JsonObject sender = Data.byId(r.store(), "members", Data.str(share, "from_member_id"));
            for (JsonElement o : share.getAsJsonArray("offers")) {
                JsonObject offer = o.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("offerName", Data.str(offer, "offer_name"));
                item.addProperty("merchantName", Data.str(offer, "merchant_name"));
                item.addProperty("senderName", sender == null ? null : CoreEndpoints.fullName(sender));
                item.addProperty("createdDate", Data.str(share, "created") == null ? null
                        : LocalDateTime.parse(Data.str(share, "created"), TIME).atOffset(ZoneOffset.ofHours(4)).format(APP_DATE));
                item.addProperty("category", Data.str(offer, "category"));
                item.addProperty("logoSmallUrl", Data.str(offer, "logoSmallUrl"));
                data.add(item);
            }
        }
        return Reply.ok(data);
    }

    /**
     * POST /sharing/accept (ApiRequests.updateEntryStatus), entry_id and status "1" (accept) or "2"
     * (decline): the answer to a share waiting for this member is stored; data.status tells it was.
     */
    static Reply answerShare(Request r) {
        if (r.member() == null) {
            return CoreEndpoints.signInFirst();
        }
        JsonObject share = Data.byId(r.store(), "shares", r.text("entry_id"));
        if (share == null || !Data.str(r.member(), "id").equals(Data.str(share, "to_member_id"))
                || !"pending".equals(Data.str(share, "status"))) {
            return Reply.error(422, "This offer is no longer waiting for your answer.");
        }
        String status = r.text("status");
        if (!status.equals("1") && !status.equals("2")) {
            return Reply.error(422, "Unknown answer: " + status);
        }
        share.addProperty("status", status.equals("1") ? "accepted" : "declined");
        share.addProperty("answered", LocalDateTime.now().withNano(0).format(TIME));
        JsonObject data = new JsonObject();
        data.addProperty("status", true);
        return Reply.ok(status.equals("1") ? "The offer is yours." : "The offer was declined.", data);
    }

    // ---- helpers -----------------------------------------------------------------------------

    static List<JsonObject> redemptionsOf(JsonObject store, String memberId) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonElement e : Data.list(store, "redemptions")) {
            JsonObject redemption = e.getAsJsonObject();
            if (memberId.equals(Data.str(redemption, "member_id")) && Data.str(redemption, "redemption_time") != null) {
                own.add(redemption);
            }
        }
        return own;
    }

    /** The redemption's time: its date (yyyy-MM-dd) and, where given, its time of day. */
    static LocalDateTime time(JsonObject redemption) {
        String time = Data.str(redemption, "redemption_time");
        return time.length() >= 19 ? LocalDateTime.parse(time.substring(0, 19).replace('T', ' '), TIME)
                : LocalDate.parse(time.substring(0, 10)).atStartOfDay();
    }

    static double number(JsonObject o, String field) {
        String v = Data.str(o, field);
        return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    static List<JsonObject> page(List<JsonObject> items, Request r) {
        int offset = r.text("offset").isEmpty() ? 0 : Integer.parseInt(r.text("offset"));
        int limit = r.text("limit").isEmpty() ? items.size() : Integer.parseInt(r.text("limit"));
        return items.subList(Math.min(offset, items.size()), Math.min(offset + limit, items.size()));
    }

    private static String first(String a, String b) {
        return a != null && !a.isEmpty() ? a : b;
    }
}
