/*
 * Part of the backend stand-in for the app's server (used by the tests and the start): the merchant
 * screen's calls: the merchant (/merchants/{id}: its outlets, offer sections with what each
 * offer is worth to the member, attributes, delivery section, the member's share quota and smiles
 * balance), a redemption (/redemptions: the merchant PIN checked against the merchant's PIN hashes,
 * counted against the offer, a reference and a redemption code back), the buy-back of a used offer
 * with smiles (/smiles/purchase without a smile_product_code, which the profile group takes), sharing
 * offers by e-mail (/sharing/send, counted against the yearly quota) and hotel booking requests
 * (/hotel/enquiry). Each reply is computed from the request and the stored data: the offers group's
 * merchants, outlets and offers, the profile group's product_catalog, member_products, smiles_accounts,
 * and this group's seed keys merchant_details (PIN hashes as MD5 hex, pictures, menus, booking),
 * outlet_details, offer_details (sharing, buy-back, rules, live days and restriction), sharing_settings
 * and hotel_enquiries. Shapes follow the app's models (ModelMerchentApiResponce with ModelMerchant,
 * ModelRedeemptionResponce, ModelBuyBackOfferResponse, HotelBookingRequestResponse).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public final class MerchantEndpoints implements Endpoints {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    @Override
    public void register(Router router) {
        router.api("POST", "/merchants/{id}", MerchantEndpoints::merchant);
        router.api("POST", "/redemptions", MerchantEndpoints::redeem);
        router.api("POST", "/smiles/purchase", MerchantEndpoints::buyBack);
        router.api("POST", "/sharing/send", MerchantEndpoints::share);
        router.api("POST", "/hotel/enquiry", MerchantEndpoints::hotelEnquiry);
    }

    // ---- the merchant ------------------------------------------------------------------------

    /**
     * POST /merchants/{id} (ApiRequests.loadMerchantOffers): the merchant with its outlets (each
     * with its distance from lat/lng), its offers by section (one per product; delivery offers in a
     * delivery section of their product; offers shared with the member in a shared section), its
     * attributes (amenities and cuisines), its delivery menus, the member's share quota (customer)
     * and smiles balance. redeemability=not_redeemable keeps the offers the member can't use yet;
     * drinks offers only with user_include_cheers=1.
     */
    static Reply merchant(Request r) {
        JsonObject member = r.member();
        if (member == null) {
            return CoreEndpoints.signInFirst();
        }
        JsonObject store = r.store();
        JsonObject merchant = Data.byId(store, "merchants", r.pathParam("id"));
        if (merchant == null) {
            return Reply.error(404, "This merchant is no longer available.");
        }
        String memberId = Data.str(member, "id");
        String merchantId = Data.str(merchant, "id");
        JsonObject details = details(store, merchantId);
        JsonObject item = OffersEndpoints.merchantItem(r, merchant);
        for (String field : new String[]{"photo_url", "hero_urls", "hero_images_360", "pdf_url", "booking_request",
                "booking_link", "digital_section"}) {
            if (details.has(field)) {
                item.add(field, details.get(field).deepCopy());
            }
        }
        if (details.has("hero_images_360")) {
            // the keys are picture addresses too
            JsonObject pictures = new JsonObject();
            details.getAsJsonObject("hero_images_360").entrySet().forEach(x ->
                    pictures.add(x.getKey().replace("{base}", r.baseUrl()), x.getValue().deepCopy()));
            item.add("hero_images_360", pictures);
        }
        List<String> pins = new ArrayList<>();
        for (JsonElement e : list(details, "pin_md5")) {
            pins.add(e.getAsString());
        }
        item.addProperty("merchant_pin", String.join(",", pins));

        // outlets
        double lat = number(r.text("lat"));
        double lng = number(r.text("lng"));
        JsonArray outlets = new JsonArray();
        for (JsonElement e : Data.list(store, "outlets")) {
            JsonObject outlet = e.getAsJsonObject();
            if (merchantId.equals(Data.str(outlet, "merchant_id"))) {
                JsonObject o = outlet.deepCopy();
                o.remove("merchant_id");
                o.remove("location_id");
                JsonObject extra = Data.find(store, "outlet_details", "outlet_id", Data.str(outlet, "id"));
                if (extra != null) {
                    extra.entrySet().stream().filter(x -> !x.getKey().equals("outlet_id"))
                            .forEach(x -> o.add(x.getKey(), x.getValue().deepCopy()));
                }
                if (lat != 0 || lng != 0) {
                    o.addProperty("distance", Math.round(OffersEndpoints.metres(lat, lng,
                            outlet.get("lat").getAsDouble(), outlet.get("lng").getAsDouble())));
                }
                outlets.add(o);
            }
        }
        item.add("outlets", outlets);

        // offer sections
        boolean cheersOn = "1".equals(r.text("user_include_cheers"));
        boolean notRedeemableOnly = "not_redeemable".equals(r.text("redeemability"));
        java.util.Set<String> shared = sharedWith(store, memberId);
        Map<String, JsonObject> sections = new LinkedHashMap<>();
        boolean delivery = false;
        boolean pingable = false;
        for (JsonElement e : Data.list(store, "offers")) {
            JsonObject offer = e.getAsJsonObject();
            // a drinks offer shows for a member who opted in, or who accepted it shared (and its terms)
            if (!merchantId.equals(Data.str(offer, "merchant_id"))
                    || Data.flag(offer, "is_cheers") && !cheersOn && !shared.contains(Data.str(offer, "offer_id"))) {
                continue;
            }
            int worth = OffersEndpoints.redeemability(store, memberId, offer);
            boolean pinged = shared.contains(Data.str(offer, "offer_id")) && worth == 0;
            if (pinged) {
                worth = usedBy(store, memberId, Data.str(offer, "offer_id")) ? 1 : 2;
            }
            if (notRedeemableOnly && worth != 0) {
                continue;
            }
            JsonObject product = Data.byId(store, "product_catalog", Data.str(offer, "product_id"));
            boolean isDelivery = Data.flag(offer, "is_delivery");
            delivery |= isDelivery;
            String sku = (product == null ? "P" + Data.str(offer, "product_id") : Data.str(product, "sku"))
                    + (isDelivery ? "-delivery" : "") + (pinged ? "-pinged" : "");
            JsonObject section = sections.computeIfAbsent(sku, k -> {
                JsonObject s = new JsonObject();
                String name = product == null ? "Offers" : Data.str(product, "name");
                s.addProperty("section_name", pinged ? "Shared with you" : isDelivery ? name + " - Delivery" : name);
                s.addProperty("product_sku", pinged || isDelivery ? k : sku);
                s.addProperty("product_id", Integer.parseInt(Data.str(offer, "product_id")));
                s.addProperty("is_pinged_section", pinged);
                s.addProperty("is_delivery_section", isDelivery);
                boolean held = OffersEndpoints.holds(store, memberId, Data.str(offer, "product_id"));
                s.addProperty("is_show_purchase_button", !held && !pinged);
                s.addProperty("purchase_product_id", held ? 0 : Integer.parseInt(Data.str(offer, "product_id")));
                s.add("offers_to_display", new JsonArray());
                return s;
            });
            JsonObject o = offerItem(r, offer, merchant, worth, pinged);
            pingable |= o.get("is_pingable").getAsBoolean();
            section.getAsJsonArray("offers_to_display").add(o);
        }
        JsonArray offersSections = new JsonArray();
        sections.values().forEach(offersSections::add);
        item.add("offersSections", offersSections);
        item.addProperty("has_delivery_offers", String.valueOf(delivery));
        item.addProperty("is_pingable", pingable);

        // attributes: the amenities and the cuisines
        JsonArray attributes = new JsonArray();
        addAttributes(attributes, "Amenities", merchant.get("amenities"));
        addAttributes(attributes, "Cuisine", merchant.get("cuisine_keys"));
        item.add("merchant_attributes", attributes);

        JsonObject deliverySection = new JsonObject();
        deliverySection.add("menu_section", list(details, "delivery_menus").deepCopy());
        deliverySection.add("delivery_tutorials_info", list(details, "delivery_tutorials").deepCopy());
        item.add("delivery_section", deliverySection);

        JsonObject customer = new JsonObject();
        customer.addProperty("total_shares", sharesThisYear(store, memberId));
        customer.addProperty("max_number_allowed_shares", maxShares(store));
        customer.addProperty("member_type", Data.str(member, "member_type"));
        customer.addProperty("noboarding_redemptions_count", String.valueOf(redemptionsOf(store, memberId)));
        customer.addProperty("is_demographics_updated", Data.str(member, "is_demographics_updated"));
        customer.addProperty("verification_state", Data.str(member, "verification_state"));
        item.add("customer", customer);
        item.addProperty("smiles_total_balance", balance(store, memberId));
        return Reply.ok(HomeEndpoints.expand(r, item));
    }

    /** An offer as ModelSectionedOfferItem reads it, for a member to whom it is worth worth. */
    private static JsonObject offerItem(Request r, JsonObject offer, JsonObject merchant, int worth, boolean pinged) {
        JsonObject o = new JsonObject();
        for (String field : new String[]{"offer_id", "name", "offerDetail", "savings_estimate", "validity_date", "outlet_ids"}) {
            if (offer.has(field)) {
                o.add(field, offer.get(field).deepCopy());
            }
        }
        o.addProperty("savings_estimate_aed", Data.str(offer, "savings_estimate"));
        o.addProperty("category", Data.str(merchant, "category"));
        JsonObject category = Data.find(r.store(), "categories", "apiName", Data.str(merchant, "category"));
        o.addProperty("categoryColor", category == null ? "" : Data.str(category, "categoryColor"));
        o.addProperty("redeemability", worth);
        o.addProperty("is_pinged", pinged);
        o.addProperty("sub_detail_label", worth == 1 ? "Already redeemed" : "Valid until APP_DATE");
        JsonArray additional = new JsonArray();
        JsonObject validUntil = new JsonObject();
        validUntil.addProperty("title", "Valid until APP_DATE");
        additional.add(validUntil);
        o.add("additionalDetails", additional);

        JsonObject extra = Data.find(r.store(), "offer_details", "offer_id", Data.str(offer, "offer_id"));
        if (extra == null) {
            extra = new JsonObject();
        }
        // an offer is shared only while the member can use it
        o.addProperty("is_pingable", Data.flag(extra, "pingable") && worth == 2 && !pinged);
        o.addProperty("smiles_burn_value", extra.has("smiles_burn_value") ? extra.get("smiles_burn_value").getAsInt() : 0);
        o.addProperty("is_topup_offer_allowed", Data.flag(extra, "topup_allowed"));
        o.addProperty("offer_pay_back_app_action_id", extra.has("pay_back_action_id") ? extra.get("pay_back_action_id").getAsInt() : 0);
        o.addProperty("barcodeEnabled", Data.flag(extra, "barcode"));
        o.addProperty("itemCode", "OFFER-" + Data.str(offer, "offer_id"));
        if (extra.has("rules_of_use")) {
            o.add("voucherRulesOfUse", extra.get("rules_of_use").deepCopy());
        }
        if (extra.has("voucher_details")) {
            o.add("voucherDetails", extra.get("voucher_details").deepCopy());
        }
        if (extra.has("live_days")) {
            // a live offer: valid on its days only; on any other day it carries its restriction
            o.addProperty("liveOffer", true);
            o.add("offerDayValidity", extra.get("live_days").deepCopy());
            String today = LocalDate.now().getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH);
            if (!list(extra, "live_days").toString().contains("\"" + today + "\"")) {
                o.addProperty("restrictionTitle", Data.str(extra, "restriction_title"));
                o.addProperty("restrictionMessage", Data.str(extra, "restriction_message"));
            }
        }
        return o;
    }

    private static void addAttributes(JsonArray attributes, String sectionName, JsonElement keys) {
        if (keys == null || !keys.isJsonArray() || keys.getAsJsonArray().size() == 0) {
            return;
        }
        JsonArray items = new JsonArray();
        for (JsonElement k : keys.getAsJsonArray()) {
            String key = k.getAsString();
            JsonObject attribute = new JsonObject();
            attribute.addProperty("key", key);
            String name = key.replace('_', ' ');
            attribute.addProperty("name", Character.toUpperCase(name.charAt(0)) + name.substring(1));
            attribute.addProperty("image_url", "{base}/images/attribute_" + key + ".svg");
            items.add(attribute);
        }
        JsonObject section = new JsonObject();
        section.addProperty("section_name", sectionName);
        section.add("attributes", items);
        attributes.add(section);
    }

    // ---- redemption --------------------------------------------------------------------------

    /**
     * POST /redemptions (ApiRequests.postRedemption): offer_id, outlet_id, merchant_pin,
     * transaction_id (a re-attempt of a stored transaction gets its reference again), isshared,
     * product_id... The PIN's MD5 must be one of the merchant's PIN hashes, the offer valid at the
     * outlet, and worth 2 to the member (held and unused, or shared with them and unused); the
     * redemption is then stored and its reference (redemption_code) and id returned.
     */
    static Reply redeem(Request r) {
        JsonObject member = r.member();
        if (member == null) {
            return CoreEndpoints.signInFirst();
        }
        JsonObject store = r.store();
        String memberId = Data.str(member, "id");
        JsonObject previous = Data.find(store, "redemptions", "transaction_id", r.text("transaction_id"));
        if (previous != null && memberId.equals(Data.str(previous, "member_id")) && !r.text("transaction_id").isEmpty()) {
            return redeemed(previous);
        }
        JsonObject offer = Data.find(store, "offers", "offer_id", r.text("offer_id"));
        JsonObject outlet = Data.byId(store, "outlets", r.text("outlet_id"));
        if (offer == null || outlet == null || !Data.str(offer, "merchant_id").equals(Data.str(outlet, "merchant_id"))) {
            return Reply.error(422, "This offer is not available at this outlet.");
        }
        if (offer.has("outlet_ids") && !offer.get("outlet_ids").toString().contains("\"" + Data.str(outlet, "id") + "\"")) {
            return Reply.error(422, "This offer is not valid at this outlet.");
        }
        if (!pinMatches(store, Data.str(offer, "merchant_id"), r.text("merchant_pin"))) {
            return Reply.error(422, "Invalid merchant PIN");
        }
        String offerId = Data.str(offer, "offer_id");
        boolean shared = sharedWith(store, memberId).contains(offerId);
        int worth = OffersEndpoints.redeemability(store, memberId, offer);
        if (worth == 0 && shared) {
            worth = usedBy(store, memberId, offerId) ? 1 : 2;
        }
        if (worth == 1) {
            return Reply.error(422, "You have already used this offer.");
        }
        if (worth == 0) {
            return Reply.error(422, "This offer is not part of your products.");
        }
        JsonObject merchant = Data.byId(store, "merchants", Data.str(offer, "merchant_id"));
        long id = Data.nextId(store, "redemptions");
        JsonObject redemption = new JsonObject();
        redemption.addProperty("id", id);
        redemption.addProperty("redemption_code", "R-" + id);
        redemption.addProperty("member_id", memberId);
        redemption.addProperty("offer_id", offerId);
        redemption.addProperty("outlet_id", Data.str(outlet, "id"));
        redemption.addProperty("merchant_id", Data.str(merchant, "id"));
        redemption.addProperty("transaction_id", r.text("transaction_id"));
        redemption.addProperty("is_shared", r.text("isshared"));
        redemption.addProperty("savings", Double.parseDouble(Data.str(offer, "savings_estimate")));
        redemption.addProperty("merchant_name", Data.str(merchant, "name"));
        redemption.addProperty("outlet_name", Data.str(outlet, "name"));
        redemption.addProperty("category", Data.str(merchant, "category"));
        redemption.addProperty("logo_url", Data.str(merchant, "logo_url"));
        redemption.addProperty("redemption_time", LocalDateTime.now().withNano(0).format(TIME));
        Data.list(store, "redemptions").add(redemption);
        return redeemed(redemption);
    }

    private static Reply redeemed(JsonObject redemption) {
        JsonObject reference = new JsonObject();
        reference.addProperty("redemption_code", Data.str(redemption, "redemption_code"));
        reference.addProperty("redemption_id", Data.str(redemption, "id"));
        JsonObject data = new JsonObject();
        data.add("referenceNo", reference);
        return Reply.ok("Offer redeemed.", data);
    }

    /** The PIN's MD5 (lower-case hex) is one of the merchant's PIN hashes. */
    static boolean pinMatches(JsonObject store, String merchantId, String pin) {
        if (pin == null || pin.isEmpty()) {
            return false;
        }
        String hash = md5(pin);
        for (JsonElement e : list(details(store, merchantId), "pin_md5")) {
            if (e.getAsString().equalsIgnoreCase(hash)) {
                return true;
            }
        }
        return false;
    }

    // ---- buy-back ----------------------------------------------------------------------------

    /**
     * POST /smiles/purchase with offer_id, merchant_id, points (ApiRequests.requestBuyBackOffer): a
     * used offer that allows buy-back is bought again with its smiles (points must be its price);
     * the smiles come off the balance and the member's use of the offer is marked bought back, so
     * it is redeemable again. A reward purchase (smile_product_code) is the profile group's.
     */
    static Reply buyBack(Request r) {
        if (r.param("smile_product_code") != null || r.param("offer_id") == null) {
            return null;
        }
        JsonObject member = r.member();
        if (member == null) {
            return CoreEndpoints.signInFirst();
        }
        JsonObject store = r.store();
        String memberId = Data.str(member, "id");
        JsonObject offer = Data.find(store, "offers", "offer_id", r.text("offer_id"));
        JsonObject extra = offer == null ? null : Data.find(store, "offer_details", "offer_id", Data.str(offer, "offer_id"));
        JsonObject failed = new JsonObject();
        failed.addProperty("success", false);
        if (offer == null || extra == null || !Data.flag(extra, "topup_allowed")) {
            return Reply.refused("This offer can't be bought back.", failed);
        }
        JsonObject used = null;
        for (JsonElement e : Data.list(store, "redemptions")) {
            JsonObject redemption = e.getAsJsonObject();
            if (memberId.equals(Data.str(redemption, "member_id")) && Data.str(offer, "offer_id").equals(Data.str(redemption, "offer_id"))
                    && !Data.flag(redemption, "bought_back")) {
                used = redemption;
            }
        }
        if (used == null) {
            return Reply.refused("You can still use this offer.", failed);
        }
        int price = extra.get("smiles_burn_value").getAsInt();
        if (!String.valueOf(price).equals(r.text("points"))) {
            return Reply.refused("The price of this offer has changed.", failed);
        }
        JsonObject account = Data.find(store, "smiles_accounts", "member_id", memberId);
        int balance = balance(store, memberId);
        if (account == null || balance < price) {
            return Reply.refused("You need " + (price - balance) + " more smiles to buy this offer back.", failed);
        }
        account.addProperty("balance", balance - price);
        used.addProperty("bought_back", true);
        JsonObject data = new JsonObject();
        data.addProperty("success", true);
        return Reply.ok("You bought " + Data.str(offer, "name") + " back for " + price + " smiles.", data);
    }

    // ---- sharing -----------------------------------------------------------------------------

    /**
     * POST /sharing/send (ApiRequests.submitOfferPurchase): customer_id, offer_id[0..n], email.
     * Offers the member can use and may share go to the e-mail address (a member's, or anyone's),
     * counted against the member's shares this year (sharing_settings.max_shares_per_year); the
     * share is stored as pending for its recipient. The reply is data.status and data.message.
     */
    static Reply share(Request r) {
        JsonObject member = r.member();
        if (member == null) {
            return CoreEndpoints.signInFirst();
        }
        JsonObject store = r.store();
        String memberId = Data.str(member, "id");
        String email = r.text("email");
        List<String> ids = new ArrayList<>();
        for (int i = 0; r.param("offer_id[" + i + "]") != null; i++) {
            ids.add(r.text("offer_id[" + i + "]"));
        }
        if (!EMAIL.matcher(email).matches()) {
            return shareAnswer(false, "Please enter a valid e-mail address.");
        }
        if (email.equalsIgnoreCase(Data.str(member, "email"))) {
            return shareAnswer(false, "You can't share offers with yourself.");
        }
        if (ids.isEmpty()) {
            return shareAnswer(false, "Please choose the offers to share.");
        }
        int left = maxShares(store) - sharesThisYear(store, memberId);
        if (ids.size() > left) {
            return shareAnswer(false, "You can share " + Math.max(left, 0) + " more offers this year.");
        }
        JsonArray offers = new JsonArray();
        boolean cheers = false;
        String location = null;
        for (String id : ids) {
            JsonObject offer = Data.find(store, "offers", "offer_id", id);
            JsonObject extra = Data.find(store, "offer_details", "offer_id", id);
            if (offer == null || extra == null || !Data.flag(extra, "pingable")
                    || OffersEndpoints.redeemability(store, memberId, offer) != 2) {
                return shareAnswer(false, "This offer can't be shared.");
            }
            JsonObject merchant = Data.byId(store, "merchants", Data.str(offer, "merchant_id"));
            JsonObject item = new JsonObject();
            item.addProperty("offer_id", Long.parseLong(id));
            item.addProperty("offer_name", Data.str(offer, "name"));
            item.addProperty("merchant_name", Data.str(merchant, "name"));
            item.addProperty("offer_valid_to", Data.str(offer, "validity_date"));
            item.addProperty("category", Data.str(merchant, "category"));
            item.addProperty("logoSmallUrl", Data.str(merchant, "logo_small_url"));
            offers.add(item);
            cheers |= Data.flag(offer, "is_cheers");
            JsonObject product = Data.byId(store, "product_catalog", Data.str(offer, "product_id"));
            location = product == null ? location : Data.str(product, "location_id");
        }
        JsonObject recipient = Data.memberByEmail(store, email);
        JsonObject share = new JsonObject();
        share.addProperty("id", Data.nextId(store, "shares"));
        share.addProperty("from_member_id", Long.parseLong(memberId));
        if (recipient != null) {
            share.addProperty("to_member_id", Long.parseLong(Data.str(recipient, "id")));
        }
        share.addProperty("to_email", email);
        share.addProperty("status", "pending");
        share.addProperty("is_cheers", cheers);
        share.addProperty("location_id", location);
        share.addProperty("created", LocalDateTime.now().withNano(0).format(TIME));
        share.add("offers", offers);
        Data.list(store, "shares").add(share);
        return shareAnswer(true, "Your " + (ids.size() == 1 ? "offer was" : ids.size() + " offers were") + " sent to " + email + ".");
    }

    private static Reply shareAnswer(boolean status, String message) {
        JsonObject data = new JsonObject();
        data.addProperty("status", status);
        data.addProperty("message", message);
        return status ? Reply.ok(message, data) : Reply.refused(message, data);
    }

    // ---- hotel booking requests --------------------------------------------------------------

    /**
     * POST /hotel/enquiry (BookingRequestDialog): a booking request for a travel outlet: names,
     * e-mail, mobile, dates (dd/MM/yyyy, check-out not before check-in), rooms and guests. Stored in
     * hotel_enquiries; the reply says whether the enquiry was saved.
     */
    static Reply hotelEnquiry(Request r) {
        JsonObject member = r.member();
        if (member == null) {
            return CoreEndpoints.signInFirst();
        }
        JsonObject store = r.store();
        JsonObject outlet = Data.byId(store, "outlets", r.text("outlet_id"));
        JsonObject merchant = Data.byId(store, "merchants", r.text("merchant_id"));
        if (outlet == null || merchant == null || !Data.str(merchant, "id").equals(Data.str(outlet, "merchant_id"))
                || !"Travel".equals(Data.str(merchant, "category"))) {
            return Reply.error(422, "Booking requests are taken for hotels only.");
        }
        for (String field : new String[]{"first_name", "family_name", "email", "mobile", "check_in_date", "check_out_date",
                "number_of_rooms", "number_of_guests"}) {
            if (r.text(field).isEmpty()) {
                return Reply.error(422, "Please fill in " + field.replace('_', ' ') + ".");
            }
        }
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        LocalDate checkIn;
        LocalDate checkOut;
        try {
            checkIn = LocalDate.parse(r.text("check_in_date"), day);
            checkOut = LocalDate.parse(r.text("check_out_date"), day);
        } catch (RuntimeException e) {
            return Reply.error(422, "Please give the dates as day/month/year.");
        }
        JsonObject data = new JsonObject();
        if (checkOut.isBefore(checkIn)) {
            data.addProperty("isEnquirySaved", false);
            data.addProperty("message", "The check-out date must be after the check-in date.");
            return Reply.ok("success", data);
        }
        JsonObject enquiry = new JsonObject();
        enquiry.addProperty("id", Data.nextId(store, "hotel_enquiries"));
        enquiry.addProperty("member_id", Data.str(member, "id"));
        for (String field : new String[]{"salutation", "first_name", "family_name", "email", "mobile", "city", "country",
                "merchant_id", "outlet_id", "check_in_date", "check_out_date", "number_of_rooms", "number_of_guests",
                "number_of_children", "additional_details"}) {
            enquiry.addProperty(field, r.text(field));
        }
        Data.list(store, "hotel_enquiries").add(enquiry);
        data.addProperty("isEnquirySaved", true);
        data.addProperty("message", "Thank you. " + Data.str(merchant, "name") + " will reply to " + r.text("email") + ".");
        return Reply.ok("success", data);
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static JsonObject details(JsonObject store, String merchantId) {
        JsonObject details = Data.find(store, "merchant_details", "merchant_id", merchantId);
        return details == null ? new JsonObject() : details;
    }

    private static JsonArray list(JsonObject o, String field) {
        return o.has(field) && o.get(field).isJsonArray() ? o.getAsJsonArray(field) : new JsonArray();
    }

    /**
     * The offers shared with the member that they accepted or have not answered; a drinks offer
     * only once accepted (after the drinks gate).
     */
    private static java.util.Set<String> sharedWith(JsonObject store, String memberId) {
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (JsonElement e : Data.list(store, "shares")) {
            JsonObject share = e.getAsJsonObject();
            String status = Data.str(share, "status");
            if (memberId.equals(Data.str(share, "to_member_id")) && !"declined".equals(status)) {
                for (JsonElement o : list(share, "offers")) {
                    String offerId = Data.str(o.getAsJsonObject(), "offer_id");
                    if ("accepted".equals(status) || !Data.flag(Data.find(store, "offers", "offer_id", offerId), "is_cheers")) {
                        ids.add(offerId);
                    }
                }
            }
        }
        return ids;
    }

    private static boolean usedBy(JsonObject store, String memberId, String offerId) {
        for (JsonElement e : Data.list(store, "redemptions")) {
            JsonObject redemption = e.getAsJsonObject();
            if (memberId.equals(Data.str(redemption, "member_id")) && offerId.equals(Data.str(redemption, "offer_id"))
                    && !Data.flag(redemption, "bought_back")) {
                return true;
            }
        }
        return false;
    }

    /** Offers the member shared this year (each offer of a share counts). */
    static int sharesThisYear(JsonObject store, String memberId) {
        int count = 0;
        String year = String.valueOf(LocalDate.now().getYear());
        for (JsonElement e : Data.list(store, "shares")) {
            JsonObject share = e.getAsJsonObject();
            String created = Data.str(share, "created");
            if (memberId.equals(Data.str(share, "from_member_id")) && (created == null || created.startsWith(year))) {
                count += list(share, "offers").size();
            }
        }
        return count;
    }

    static int maxShares(JsonObject store) {
        JsonElement settings = store.get("sharing_settings");
        return settings != null && settings.isJsonObject() ? settings.getAsJsonObject().get("max_shares_per_year").getAsInt() : 0;
    }

    private static int redemptionsOf(JsonObject store, String memberId) {
        int count = 0;
        for (JsonElement e : Data.list(store, "redemptions")) {
            if (memberId.equals(Data.str(e.getAsJsonObject(), "member_id"))) {
                count++;
            }
        }
        return count;
    }

    private static int balance(JsonObject store, String memberId) {
        JsonObject account = Data.find(store, "smiles_accounts", "member_id", memberId);
        return account == null ? 0 : account.get("balance").getAsInt();
    }

    private static double number(String text) {
        try {
            return text.isEmpty() ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
