/*
 * Part of the backend stand-in for the app's server (used by the tests and the start): the offers
 * screens' calls: a category's tabs (/app/tabs), the outlets (/outlets: a tab's list, paged
 * by limit/offset, sorted, narrowed by the filter JSON, a location and radius, a keyword, a billing
 * country, the shared offers), the filter options (/filters) and the travel countries
 * (/country with istravel=true). Each reply is computed from the request and the stored data
 * (seed keys merchants, outlets, offers, tabs, filters, travel_countries, travel_ads, and the profile
 * group's product_catalog and member_products), in
 * the shape of the app's models (ModelTabsResponce, ModelOutletsApiResult with ModelOutletItem and
 * ModelMerchant, ModelFiltersEndPointResult, ModelTravelCountriesResult).
 *
 * What an offer is worth to a member (its redeemability, as the app reads it): 2 redeemable (the
 * member holds the offer's product, unexpired, and has not used the offer), 1 already redeemed (a redemption of
 * the member's names it, unless they bought the offer back with smiles), 0 not held (the product is for sale). An outlet's top_offer_redeemability
 * is the best of its offers in the list.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class OffersEndpoints implements Endpoints {

    /** The merchant fields that the app's ModelMerchant reads, as stored. */
    private static final String[] MERCHANT_FIELDS = {"id", "name", "category", "categories", "categoriesAnalytics",
            "description", "cuisine", "logo_url", "logo_small_url", "website", "email", "isFeatured",
            "has_delivery_offers"};
    /** The outlet fields that the app's ModelOutletItem reads, as stored. */
    private static final String[] OUTLET_FIELDS = {"id", "name", "lat", "lng", "telephone", "email",
            "human_location", "neighborhood", "mall", "hotel", "billingcountry"};

    /** The expiry of a held product, e.g. 2099-03-31T23:59:59+0400. */
    private static final DateTimeFormatter EXPIRY = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx");

    @Override
    public void register(Router router) {
        router.api("POST", "/app/tabs", OffersEndpoints::tabs);
        router.api("POST", "/outlets", OffersEndpoints::outlets);
        router.api("POST", "/filters", OffersEndpoints::filters);
        router.api("POST", "/country", OffersEndpoints::travelCountries);
    }

    // ---- tabs --------------------------------------------------------------------------------

    /**
     * POST /app/tabs?category= (ApiRequests.loadTabs): the category's tabs; for "All" the tabs of
     * every category, one of each tid; none for another.
     */
    static Reply tabs(Request r) {
        if (r.member() == null) {
            return CoreEndpoints.signInFirst();
        }
        JsonArray tabs = new JsonArray();
        if (r.text("category").equalsIgnoreCase("All")) {
            Set<String> tids = new HashSet<>();
            for (JsonElement category : Data.list(r.store(), "tabs")) {
                for (JsonElement tab : category.getAsJsonObject().getAsJsonArray("tabs")) {
                    if (tids.add(Data.str(tab.getAsJsonObject().getAsJsonObject("params"), "tid"))) {
                        tabs.add(tab.deepCopy());
                    }
                }
            }
        }
        JsonObject stored = Data.find(r.store(), "tabs", "category", r.text("category"));
        if (stored != null) {
            tabs = stored.getAsJsonArray("tabs").deepCopy();
        }
        JsonObject data = new JsonObject();
        data.add("tabs", tabs);
        return Reply.ok(data);
    }

    // ---- outlets -----------------------------------------------------------------------------

    /**
     * POST /outlets (ApiRequests.loadOffersTab, loadOutletsByLocation, searchOutlets,
     * loadSharedOutlets...). The outlets in scope: those of the request's location (location_id),
     * and the travel ones wherever they are; then narrowed by category, billing_country, a keyword
     * (query, query_type=name: the merchant's or the outlet's name holds it), merchant_id, a radius
     * in metres around lat/lng, the tab (its tid), the shared offers (isshared=true) and the filter
     * JSON (filters_selected_for_yes/_no: amenities the merchant has / has not, cuisine_filter,
     * sub_category_filter, show_new_offers). Drinks (cheers) offers count only for a member who
     * opted in (user_include_cheers=1). With a position (lat/lng, not 0/0) each outlet carries its
     * distance; sort=default orders by it, sort=alpha by merchant and outlet name. The page is
     * limit outlets from offset; the first page also carries the featured merchants of the list,
     * and, when it is empty for a member who holds no product of the location, what to buy.
     */
    static Reply outlets(Request r) {
        JsonObject member = r.member();
        if (member == null) {
            return CoreEndpoints.signInFirst();
        }
        JsonObject store = r.store();
        String memberId = Data.str(member, "id");
        String location = r.text("location_id");
        String category = r.text("category");
        String billingCountry = r.text("billing_country");
        String query = r.text("query").toLowerCase(Locale.ROOT);
        String merchantId = r.text("merchant_id");
        String tid = r.text("tid");
        boolean cheersOn = "1".equals(r.text("user_include_cheers"));
        boolean shared = "true".equalsIgnoreCase(r.text("isshared"));
        double[] position = position(r);
        double radius = number(r.text("radius"), -1);
        int limit = (int) number(r.text("limit"), 20);
        int offset = (int) number(r.text("offset"), 0);

        Set<String> sharedOffers = shared ? sharedOffers(store, memberId) : null;
        Set<String> yes = keys(r.param("filters_selected_for_yes"));
        Set<String> no = keys(r.param("filters_selected_for_no"));
        Set<String> cuisines = keys(r.param("cuisine_filter"));
        String subCategory = r.text("sub_category_filter");
        boolean onlyNew = "true".equalsIgnoreCase(r.text("show_new_offers"));

        List<JsonObject> matched = new ArrayList<>();
        Map<String, JsonObject> merchantsSeen = new LinkedHashMap<>();
        for (JsonElement e : Data.list(store, "outlets")) {
            JsonObject outlet = e.getAsJsonObject();
            JsonObject merchant = Data.byId(store, "merchants", Data.str(outlet, "merchant_id"));
            if (merchant == null) {
                continue;
            }
            boolean travel = isTravel(merchant);
            if (!travel && !location.isEmpty() && !location.equals("0") && !location.equals(Data.str(outlet, "location_id"))) {
                continue;
            }
            if (!category.isEmpty() && !category.equalsIgnoreCase("All") && !categories(merchant).contains(category)) {
                continue;
            }
            if (!billingCountry.isEmpty() && !billingCountry.equalsIgnoreCase(Data.str(outlet, "billingcountry"))) {
                continue;
            }
            if (!query.isEmpty() && !Data.str(merchant, "name").toLowerCase(Locale.ROOT).contains(query)
                    && !Data.str(outlet, "name").toLowerCase(Locale.ROOT).contains(query)) {
                continue;
            }
            if (!merchantId.isEmpty() && !merchantId.equals(Data.str(merchant, "id"))) {
                continue;
            }
            long distance = 0;
            if (position != null) {
                distance = Math.round(metres(position[0], position[1], outlet.get("lat").getAsDouble(),
                        outlet.get("lng").getAsDouble()));
                if (radius >= 0 && distance > radius) {
                    continue;
                }
            }
            if (!yes.isEmpty() || !no.isEmpty() || !cuisines.isEmpty() || !subCategory.isEmpty()) {
                Set<String> amenities = keys(merchant.get("amenities"));
                if (!amenities.containsAll(yes) || no.stream().anyMatch(amenities::contains)
                        || !cuisines.isEmpty() && cuisines.stream().noneMatch(keys(merchant.get("cuisine_keys"))::contains)
                        || !subCategory.isEmpty() && !subCategory.equalsIgnoreCase(Data.str(merchant, "sub_category"))) {
                    continue;
                }
            }
            int best = -1;
            for (JsonElement o : Data.list(store, "offers")) {
                JsonObject offer = o.getAsJsonObject();
                if (!Data.str(merchant, "id").equals(Data.str(offer, "merchant_id")) || !validAt(offer, outlet)
                        || Data.flag(offer, "is_cheers") && !cheersOn
                        || onlyNew && !Data.flag(offer, "is_new")
                        || sharedOffers != null && !sharedOffers.contains(Data.str(offer, "offer_id"))) {
                    continue;
                }
                int worth = redeemability(store, memberId, offer);
                if (inTab(tid, offer, merchant, worth)) {
                    best = Math.max(best, worth);
                }
            }
            if (best < 0) {
                continue;
            }
            JsonObject item = outletItem(r, outlet, merchant, best);
            if (position != null) {
                item.addProperty("distance", distance);
            }
            matched.add(item);
            merchantsSeen.putIfAbsent(Data.str(merchant, "id"), merchant);
        }

        String sort = r.text("sort");
        if (sort.equals("alpha")) {
            matched.sort(Comparator.comparing((JsonObject o) -> Data.str(o, "merchant_name"))
                    .thenComparing(o -> Data.str(o, "name")));
        } else if (position != null) {
            matched.sort(Comparator.comparingLong(o -> o.get("distance").getAsLong()));
        }

        JsonArray page = new JsonArray();
        for (int i = Math.max(offset, 0); i < matched.size() && page.size() < limit; i++) {
            page.add(matched.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("outlets", page);
        JsonArray featured = new JsonArray();
        if (offset == 0) {
            for (JsonObject merchant : merchantsSeen.values()) {
                if ("1".equals(Data.str(merchant, "isFeatured"))) {
                    featured.add(merchantItem(r, merchant));
                }
            }
        }
        data.add("featured_merchants", featured);
        if (offset == 0 && matched.isEmpty() && !location.isEmpty() && !isTravelCategory(category)) {
            JsonObject promote = promotion(r, memberId, location);
            if (promote != null) {
                data.add("promoteUserToBuyProduct", promote);
            }
        }
        return Reply.ok(data);
    }

    /** The tab's rule (its tid); no tab, or "all", takes every offer. */
    private static boolean inTab(String tid, JsonObject offer, JsonObject merchant, int worth) {
        switch (tid) {
            case "monthly":
                return "monthly".equals(Data.str(offer, "offer_type"));
            case "new":
                return Data.flag(offer, "is_new");
            case "cheers":
                return Data.flag(offer, "is_cheers");
            case "delivery":
                return Data.flag(offer, "is_delivery");
            case "buymore":
                return worth == 0;
            case "hotels":
                return "hotel".equals(Data.str(merchant, "sub_category"));
            default:
                return true;
        }
    }

    private static boolean validAt(JsonObject offer, JsonObject outlet) {
        if (!offer.has("outlet_ids")) {
            return true;
        }
        return keys(offer.get("outlet_ids")).contains(Data.str(outlet, "id"));
    }

    static int redeemability(JsonObject store, String memberId, JsonObject offer) {
        if (!holds(store, memberId, Data.str(offer, "product_id"))) {
            return 0;
        }
        for (JsonElement e : Data.list(store, "redemptions")) {
            JsonObject redemption = e.getAsJsonObject();
            if (memberId.equals(Data.str(redemption, "member_id"))
                    && Data.str(offer, "offer_id").equals(Data.str(redemption, "offer_id"))
                    && !Data.flag(redemption, "bought_back")) {
                return 1;
            }
        }
        return 2;
    }

    /** The member holds the product (member_products) and it has not expired. */
    static boolean holds(JsonObject store, String memberId, String productId) {
        for (JsonElement e : Data.list(store, "member_products")) {
            JsonObject held = e.getAsJsonObject();
            if (memberId.equals(Data.str(held, "member_id")) && String.valueOf(productId).equals(Data.str(held, "product_id"))) {
                String expiry = Data.str(held, "expiry");
                return expiry == null || OffsetDateTime.parse(expiry, EXPIRY).isAfter(OffsetDateTime.now());
            }
        }
        return false;
    }

    /** The offers shared with the member (shares to them that were not declined). */
    private static Set<String> sharedOffers(JsonObject store, String memberId) {
        Set<String> ids = new HashSet<>();
        for (JsonElement e : Data.list(store, "shares")) {
            JsonObject share = e.getAsJsonObject();
            if (memberId.equals(Data.str(share, "to_member_id")) && !"declined".equals(Data.str(share, "status"))
                    && share.has("offers")) {
                for (JsonElement o : share.getAsJsonArray("offers")) {
                    ids.add(Data.str(o.getAsJsonObject(), "offer_id"));
                }
            }
        }
        return ids;
    }

    /**
     * What a member who holds no product of the location (product_catalog) is offered to buy; null
     * for a holder.
     */
    private static JsonObject promotion(Request r, String memberId, String location) {
        List<String> forSale = new ArrayList<>();
        for (JsonElement e : Data.list(r.store(), "product_catalog")) {
            JsonObject product = e.getAsJsonObject();
            if (location.equals(Data.str(product, "location_id"))) {
                if (holds(r.store(), memberId, Data.str(product, "id"))) {
                    return null;
                }
                forSale.add(Data.str(product, "name"));
            }
        }
        if (forSale.isEmpty()) {
            return null;
        }
        JsonObject promote = new JsonObject();
        promote.addProperty("description", "Get " + String.join(" or ", forSale) + " to unlock offers here.");
        promote.addProperty("image", r.baseUrl() + "/images/products_promotion.svg");
        promote.addProperty("bottomButtonTitle", "See the products");
        return promote;
    }

    private static JsonObject outletItem(Request r, JsonObject outlet, JsonObject merchant, int best) {
        JsonObject item = new JsonObject();
        for (String field : OUTLET_FIELDS) {
            if (outlet.has(field)) {
                item.add(field, outlet.get(field).deepCopy());
            }
        }
        JsonObject merchantItem = merchantItem(r, merchant);
        item.add("merchant", merchantItem);
        item.addProperty("merchant_name", Data.str(merchant, "name"));
        item.addProperty("merchantCategoriesAnalytics", Data.str(merchant, "categoriesAnalytics"));
        item.addProperty("top_offer_redeemability", String.valueOf(best));
        if (best == 0) {
            item.addProperty("lockedImageUrl", r.baseUrl() + "/images/locked.svg");
        }
        return item;
    }

    /** The merchant as ModelMerchant reads it, with the count of its outlets. */
    static JsonObject merchantItem(Request r, JsonObject merchant) {
        JsonObject item = new JsonObject();
        for (String field : MERCHANT_FIELDS) {
            if (merchant.has(field)) {
                item.add(field, merchant.get(field).deepCopy());
            }
        }
        int count = 0;
        for (JsonElement e : Data.list(r.store(), "outlets")) {
            if (Data.str(merchant, "id").equals(Data.str(e.getAsJsonObject(), "merchant_id"))) {
                count++;
            }
        }
        item.addProperty("outlets_info", count == 1 ? "1 outlet" : count + " outlets");
        return HomeEndpoints.expand(r, item);
    }

    private static boolean isTravel(JsonObject merchant) {
        return categories(merchant).contains("Travel");
    }

    private static boolean isTravelCategory(String category) {
        return category.equals("Travel");
    }

    private static List<String> categories(JsonObject merchant) {
        List<String> names = new ArrayList<>();
        for (String name : Data.str(merchant, "category").split(",")) {
            names.add(name.trim());
        }
        return names;
    }

    /** lat/lng of the request, or null when absent or 0/0 (the app's "no position"). */
    private static double[] position(Request r) {
        double lat = number(r.text("lat"), 0);
        double lng = number(r.text("lng"), 0);
        return lat == 0 && lng == 0 ? null : new double[]{lat, lng};
    }

    private static double number(String text, double otherwise) {
        try {
            return text.isEmpty() ? otherwise : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The strings of a JSON array (given as JSON or as its text); empty for anything else. */
    private static Set<String> keys(Object value) {
        Set<String> keys = new HashSet<>();
        JsonElement json = null;
        if (value instanceof JsonElement) {
            json = (JsonElement) value;
        } else if (value instanceof String && ((String) value).trim().startsWith("[")) {
            json = JsonParser.parseString((String) value);
        }
        if (json != null && json.isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray()) {
                keys.add(e.getAsString());
            }
        }
        return keys;
    }

    // ---- filters -----------------------------------------------------------------------------

    /** POST /filters (ApiRequests.loadFilters): the filter options of every category. */
    static Reply filters(Request r) {
        if (r.member() == null) {
            return CoreEndpoints.signInFirst();
        }
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        body.addProperty("http_response", 200);
        body.add("data", Data.list(r.store(), "filters").deepCopy());
        return Reply.json(200, body);
    }

    // ---- travel countries --------------------------------------------------------------------

    /**
     * POST /country?istravel=true (ApiRequests.loadTravelCountries): the countries that have travel
     * outlets, each with its region, and the travel adverts (their addresses made whole).
     */
    static Reply travelCountries(Request r) {
        if (!r.text("istravel").equals("true")) {
            return null;
        }
        Set<String> withHotels = new HashSet<>();
        for (JsonElement e : Data.list(r.store(), "outlets")) {
            JsonObject outlet = e.getAsJsonObject();
            JsonObject merchant = Data.byId(r.store(), "merchants", Data.str(outlet, "merchant_id"));
            if (merchant != null && isTravel(merchant)) {
                withHotels.add(Data.str(outlet, "billingcountry"));
            }
        }
        JsonArray countries = new JsonArray();
        for (JsonElement e : Data.list(r.store(), "travel_countries")) {
            if (withHotels.contains(Data.str(e.getAsJsonObject(), "shortname"))) {
                countries.add(e.deepCopy());
            }
        }
        JsonArray ads = new JsonArray();
        for (JsonElement e : Data.list(r.store(), "travel_ads")) {
            ads.add(HomeEndpoints.expand(r, e.getAsJsonObject()));
        }
        JsonObject data = new JsonObject();
        data.add("countries", countries);
        data.add("globalTravelAds", ads);
        return Reply.ok(data);
    }
}
