/*
 * Part of the backend stand-in for the app's server (used by the tests and the start): the core
 * calls the app makes at start and on error: configs, a member's profile and its update,
 * sign-in and sign-out, the offline redemption sync, the countries, and the analytics URL. Each
 * reply is computed from the request and the stored data, in the shape the app's callers parse
 * (analytics.ApiRequests, ConfigSyncThread, ProfileFetchThread, RedemptionSyncThread,
 * DemographicsDialog, AccountInformationDialog, LoginViewModel, CountryLoader).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Serves the app's core calls from the shared JSON store: each static handler takes a Request,
 * reads or changes the store's lists in place (members, sessions, redemptions, analytics_events,
 * captcha_tokens) and returns a Reply, and register binds them to their paths on the Router.
 * signIn is where a session is made. Its token and id reach the app inside validation_params,
 * which validationParams builds for both profileOf and loginInfo, and later calls find the member
 * through r.member() and r.session(). Handlers that need a member answer signInFirst when there is
 * none, and profile and countries return null for requests that another group answers.
 * ActionsEndpoints also calls loginInfo and signInFirst, so their shape is shared.
 */
public final class CoreEndpoints implements Endpoints {

    /** The member fields a profile reply carries (ModelUserProfileResponce.ModelUserProfile). */
    static final String[] PROFILE_FIELDS = {"firstname", "lastname", "email", "mobile_phone",
            "member_type", "currency", "date_of_birth", "nationality", "country_of_residence",
            "membership_expiration_date", "using_trial", "affiliate_code", "push_notifications",
            "do_not_email", "third_do_not_email", "home_address", "work_address", "own_cheers",
            "is_demographics_updated", "verification_state"};

    /** The fields a member may change through POST /users/{id} (ApiRequests.updateProfile, submitProfileDetails). */
    static final String[] EDITABLE_FIELDS = {"firstname", "lastname", "email", "mobile_phone", "currency",
            "date_of_birth", "gender", "nationality", "country_of_residence", "home_address", "work_address",
            "push_notifications", "do_not_email", "third_do_not_email", "affiliate_code"};

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * Dates of birth are parsed as day, month and year separated by slashes, the form the refusal
     * message in check asks for.
     */
    private static final DateTimeFormatter DOB = DateTimeFormatter.ofPattern("dd/MM/uuuu");
    /**
     * How long a new session lasts: signIn writes its expires date as today plus this many days.
     */
    private static final int SESSION_DAYS = 30;

    @Override
    public void register(Router router) {
        router.api("POST", "/configs", CoreEndpoints::configs);
        router.api("POST", "/get_users/{id}", CoreEndpoints::profile);
        router.api("POST", "/users/{id}", CoreEndpoints::updateProfile);
        router.open("POST", "/sessions", CoreEndpoints::signIn);
        router.api("POST", "/session/logout", CoreEndpoints::signOut);
        router.api("POST", "/redemptions/sync", CoreEndpoints::syncRedemptions);
        router.api("POST", "/country", CoreEndpoints::countries);
        router.at("POST", "/analytics", CoreEndpoints::analytics);
    }

    // ---- configs -----------------------------------------------------------------------------

    /** ModelConfigApiResult: data.config, data.customer (with a session), data.offer_pinging_pending. */
    static Reply configs(Request r) {
        // Every key of the stored config is copied into the reply; when the data has no config,
        // stored is null and the reply carries an empty config.
        JsonObject config = new JsonObject();
        JsonObject stored = r.store().getAsJsonObject("config");
        if (stored != null) {
            for (Map.Entry<String, JsonElement> e : stored.entrySet()) {
                JsonElement v = e.getValue();
                // addresses in the data are written relative to this server: "{base}/cart"
                if (v.isJsonPrimitive() && v.getAsString().startsWith("{base}")) {
                    config.addProperty(e.getKey(), r.baseUrl() + v.getAsString().substring("{base}".length()));
                } else {
                    // Objects, arrays and values not starting with {base} are added as the stored
                    // elements themselves, not as copies.
                    config.add(e.getKey(), v);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("config", config);
        // A caller without a member gets only the config; customer and offer_pinging_pending
        // appear only once a member is known.
        if (r.member() != null) {
            data.add("customer", profileOf(r.member(), r.session()));
            data.add("offer_pinging_pending", pendingShares(r.store(), r.member()));
        }
        return Reply.ok(data);
    }

    /** Offers other members shared with this member that it has neither accepted nor declined. */
    static JsonArray pendingShares(JsonObject store, JsonObject member) {
        JsonArray pending = new JsonArray();
        String id = Data.str(member, "id");
        // Keeps the shares addressed to this member whose status is exactly pending; accepted,
        // declined or any other status is left out, and the store is not changed.
        for (JsonElement e : Data.list(store, "shares")) {
            JsonObject share = e.getAsJsonObject();
            if (!id.equals(Data.str(share, "to_member_id")) || !"pending".equals(Data.str(share, "status"))) {
                continue;
            }
            // A share whose sender is no longer among the members still appears, with an empty
            // userName.
            JsonObject sender = Data.byId(store, "members", Data.str(share, "from_member_id"));
            JsonObject entry = new JsonObject();
            // entryId is the share's own id, which must be numeric because getAsLong reads it.
            entry.addProperty("entryId", share.get("id").getAsLong());
            entry.addProperty("userName", sender == null ? "" : fullName(sender));
            entry.addProperty("is_cheers", Data.flag(share, "is_cheers"));
            entry.addProperty("location_id", Data.str(share, "location_id"));
            // The offers are deep-copied so the reply does not hold the stored array itself; a
            // share without offers shows an empty list.
            entry.add("offers", share.has("offers") ? share.get("offers").deepCopy() : new JsonArray());
            pending.add(entry);
        }
        return pending;
    }

    // ---- profile -----------------------------------------------------------------------------

    /** ModelUserProfileResponce: data = the member's profile. */
    static Reply profile(Request r) {
        String id = r.pathParam("id");
        if (id.contains(",")) {
            return null; // several members at once: another group's reply (friends)
        }
        // The comma check comes before the sign-in check, so a request for a list is passed on
        // even without a session.
        if (r.member() == null) {
            return signInFirst();
        }
        // The member is looked up by the path id, which may name someone other than the signed-in
        // member.
        JsonObject member = Data.byId(r.store(), "members", id);
        if (member == null) {
            return Reply.error(404, "No member has the id " + id + ".");
        }
        // This compares objects, not ids: the full profile is given only when the looked-up entry
        // is the very object the request resolved as its member. Any other member shows just first
        // name, last name and member type.
        if (member != r.member()) {
            JsonObject open = new JsonObject();
            open.addProperty("firstname", Data.str(member, "firstname"));
            open.addProperty("lastname", Data.str(member, "lastname"));
            open.addProperty("member_type", Data.str(member, "member_type"));
            return Reply.ok(open);
        }
        return Reply.ok(profileOf(member, r.session()));
    }

    /** The profile of a member as the app stores it (SessionPrefs.saveUserProfile). */
    public static JsonObject profileOf(JsonObject member, JsonObject session) {
        JsonObject profile = new JsonObject();
        // Fields are copied as strings in PROFILE_FIELDS order; only own_cheers is sent as a
        // boolean, through Data.flag.
        for (String field : PROFILE_FIELDS) {
            if (field.equals("own_cheers")) {
                profile.addProperty("own_cheers", Data.flag(member, "own_cheers"));
            } else {
                profile.addProperty(field, Data.str(member, field));
            }
        }
        // validation_params carries the session's token and ids, so a profile built without a
        // session has an empty object there.
        profile.add("validation_params", validationParams(member, session));
        return profile;
    }

    /** What the app stores and sends back with every request (ApiRequests.addCommonParams). */
    static JsonObject validationParams(JsonObject member, JsonObject session) {
        JsonObject params = new JsonObject();
        // Without a session, all three keys are left out rather than sent empty.
        if (session != null) {
            params.addProperty("session_token", Data.str(session, "token"));
            // __i holds the member id and __sid the id that signIn gave the session record.
            params.addProperty("__i", Data.str(member, "id"));
            params.addProperty("__sid", Data.str(session, "id"));
        }
        return params;
    }

    /**
     * POST /users/{id}: the member's own profile fields (DemographicsDialog, AccountInformationDialog),
     * each checked; the reply is {"success":true,"message":...,"data":profile}, read there as JSON.
     */
    static Reply updateProfile(Request r) {
        if (r.member() == null) {
            return signInFirst();
        }
        String id = r.pathParam("id");
        // The path id must be the signed-in member's, and a user_profile field, when sent, must
        // name the same id. Either mismatch is refused before any field is read.
        if (!id.equals(Data.str(r.member(), "id"))
                || r.param("user_profile") != null && !r.text("user_profile").equals(id)) {
            return Reply.error(422, "You can only change your own profile.");
        }
        JsonObject store = r.store();
        JsonObject member = r.member();
        JsonObject changes = new JsonObject();
        for (String field : EDITABLE_FIELDS) {
            // Only fields present in the request are checked and changed, so a field left out
            // keeps its stored value. A field sent empty is checked like any other, so an empty
            // firstname is refused.
            if (r.param(field) == null) {
                continue;
            }
            String value = r.text(field);
            String problem = check(store, member, field, value);
            if (problem != null) {
                // The first failing field ends the call with its message; nothing has been written
                // to the member yet.
                return Reply.error(422, problem);
            }
            changes.addProperty(field, value);
        }
        // Changes are gathered first and written only after every sent field has passed, so an
        // update is all or nothing: a valid e-mail sent with an unknown currency changes neither.
        for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
            member.add(e.getKey(), e.getValue());
        }
        // is_demographics_updated becomes "1" once date of birth, gender and nationality are all
        // held, whether from this update or an earlier one; nothing here sets it back.
        if (Data.str(member, "date_of_birth") != null && Data.str(member, "gender") != null
                && Data.str(member, "nationality") != null) {
            member.addProperty("is_demographics_updated", "1");
        }
        return Reply.ok("Your profile has been updated.", profileOf(member, r.session()));
    }

    /** Why the value can't be stored, or null when it can. */
    static String check(JsonObject store, JsonObject member, String field, String value) {
        // Fields with no case here (home_address, work_address and affiliate_code) are accepted as
        // sent.
        switch (field) {
            case "firstname":
            case "lastname":
                return value.isEmpty() ? "Please enter your name." : null;
            case "email":
                if (!EMAIL.matcher(value).matches()) {
                    return "Please enter a valid e-mail address.";
                }
                // An address already held by this same member passes, so sending one's own e-mail
                // again is allowed.
                JsonObject owner = Data.memberByEmail(store, value);
                return owner != null && owner != member ? "This e-mail address is used by another account." : null;
            case "mobile_phone":
                String digits = Data.digits(value);
                // Only the count of digits from Data.digits is checked: seven to fifteen digits
                // pass.
                if (digits.length() < 7 || digits.length() > 15) {
                    return "Please enter a valid mobile number.";
                }
                JsonObject holder = Data.memberByMobile(store, value);
                return holder != null && holder != member ? "This mobile number is used by another account." : null;
            case "currency":
                // A currency must match the id of an entry in the store's currencies list.
                return Data.find(store, "currencies", "id", value) == null ? "Unknown currency: " + value : null;
            case "nationality":
            case "country_of_residence":
                // Both country fields must match a shortname in the store's countries, the same
                // list that countries serves.
                return Data.find(store, "countries", "shortname", value) == null ? "Unknown country: " + value : null;
            case "gender":
                // Gender is compared ignoring case but stored exactly as sent, so Male and male
                // are each kept as written.
                return value.equalsIgnoreCase("male") || value.equalsIgnoreCase("female") ? null
                        : "Please choose a gender.";
            case "date_of_birth":
                try {
                    LocalDate born = LocalDate.parse(value, DOB);
                    // Period.between counts whole years, so someone whose thirteenth birthday is
                    // tomorrow still has 12 and is refused. A date in the future gives zero or
                    // fewer years and is refused too.
                    return Period.between(born, LocalDate.now()).getYears() < 13
                            ? "You must be at least 13 years old." : null;
                } catch (DateTimeParseException e) {
                    return "Please enter your date of birth as dd/mm/yyyy.";
                }
            case "push_notifications":
            case "do_not_email":
            case "third_do_not_email":
                // These three settings accept only the strings 0 and 1.
                return value.equals("0") || value.equals("1") ? null : "Unknown setting for " + field + ".";
            default:
                return null;
        }
    }

    // ---- sessions ----------------------------------------------------------------------------

    /**
     * POST /sessions (ApiRequests.registerUser / loginUser): mobile_phone or email, password,
     * force_login, device_key, and __gct (the captcha token) when the config asks for captcha
     * verification. ModelLoginResponse: success, message, data (ModelLoginInfo).
     */
    static Reply signIn(Request r) {
        JsonObject store = r.store();
        // When the config turns captcha on, the token is spent before anything else is checked. A
        // sign-in that later fails still uses it up, so the next attempt needs a new one.
        if (Data.flag(store.getAsJsonObject("config"), "isCaptchaVerification")) {
            JsonObject captcha = Data.find(store, "captcha_tokens", "token", r.text("__gct"));
            if (captcha == null || Data.flag(captcha, "used")) {
                return Reply.error(422, "The captcha check failed. Please try again.");
            }
            captcha.addProperty("used", true);
        }
        // mobile_phone wins when both are sent; email is used only when no mobile_phone param
        // exists.
        JsonObject member = r.param("mobile_phone") != null
                ? Data.memberByMobile(store, r.param("mobile_phone"))
                : Data.memberByEmail(store, r.param("email"));
        // An unknown number or address is not an error: the reply is ok, carries
        // registration_required true and asks the member to sign up.
        if (member == null) {
            JsonObject info = new JsonObject();
            info.addProperty("registration_required", true);
            info.addProperty("message", "No account uses this number yet. Please sign up.");
            return Reply.ok(info);
        }
        String status = Data.str(member, "status");
        // The invited and reset_password states are answered before the password is checked, so
        // these accounts get their section whatever password is sent.
        if ("invited".equals(status)) {
            JsonObject section = new JsonObject();
            section.addProperty("email", Data.str(member, "email"));
            section.addProperty("title", "Activate your account");
            section.addProperty("message", "We sent an invitation to " + Data.str(member, "email")
                    + ". Please activate your account from it.");
            section.addProperty("btnTxt", "Resend invitation");
            section.addProperty("showContinueButton", "false");
            section.addProperty("continueBtnTitle", "Continue");
            JsonObject info = new JsonObject();
            info.add("resendInviteSection", section);
            return Reply.refused("Your account is not activated yet.", info);
        }
        if ("reset_password".equals(status)) {
            JsonObject section = new JsonObject();
            section.addProperty("title", "Reset your password");
            section.addProperty("message", "Your password has expired. Please set a new one.");
            section.addProperty("buttonTitle", "Reset password");
            section.addProperty("image", "");
            JsonObject info = new JsonObject();
            info.add("resetPasswordSection", section);
            return Reply.refused("Please reset your password.", info);
        }
        String password = r.param("password");
        if (password == null || password.isEmpty()) {
            return Reply.error(422, "Please enter your password.");
        }
        // The sent password must equal the member's stored password exactly.
        if (!password.equals(Data.str(member, "password"))) {
            return Reply.error(422, "The mobile number or password is incorrect.");
        }
        String device = r.text("device_key");
        // force_login counts as set when it is 1, or true in any letter case; any other value is
        // false.
        boolean force = r.text("force_login").equals("1") || r.text("force_login").equalsIgnoreCase("true");
        List<JsonObject> elsewhere = new ArrayList<>();
        for (JsonElement e : Data.list(store, "sessions")) {
            JsonObject s = e.getAsJsonObject();
            // Counts the member's live sessions on other devices. A stored session without a
            // device_key compares as empty, and sessions on this same device are never counted, so
            // signing in again on a device already signed in never asks.
            if (Data.str(member, "id").equals(Data.str(s, "member_id")) && Data.isLive(s)
                    && !device.equals(orEmpty(Data.str(s, "device_key")))) {
                elsewhere.add(s);
            }
        }
        // Only single_device members are limited; other members keep any number of sessions.
        if (Data.flag(member, "single_device") && !elsewhere.isEmpty()) {
            if (!force) {
                JsonObject section = new JsonObject();
                section.addProperty("title", "Signed in on another device");
                section.addProperty("message", "You are signed in on another device. Sign out there and continue here?");
                section.addProperty("yesButtonTitle", "Continue here");
                section.addProperty("noButtonTitle", "Cancel");
                section.addProperty("image", "");
                JsonObject info = new JsonObject();
                info.add("userAlreadyLoggedinSection", section);
                return Reply.refused("You are signed in on another device.", info);
            }
            // With force, the sessions on other devices are marked ended before the new session is
            // made; sessions on this device are left as they are.
            for (JsonObject s : elsewhere) {
                s.addProperty("ended", true);
            }
        }
        JsonObject session = new JsonObject();
        session.addProperty("id", Data.nextId(store, "sessions"));
        // For member 42 the token looks like sess-42-1a2b3c4d: the first eight characters of a
        // random UUID, which are hex digits.
        session.addProperty("token", "sess-" + Data.str(member, "id") + "-" + UUID.randomUUID().toString().substring(0, 8));
        session.addProperty("member_id", Data.str(member, "id"));
        session.addProperty("device_key", device);
        session.addProperty("expires", LocalDate.now().plusDays(SESSION_DAYS).toString());
        // A device_install_token sent by the app is kept; only an empty one is replaced by inst-
        // and eight random characters.
        session.addProperty("device_install_token", r.text("device_install_token").isEmpty()
                ? "inst-" + UUID.randomUUID().toString().substring(0, 8) : r.text("device_install_token"));
        // The session is stored before loginInfo runs, and loginInfo reads its token, id and
        // device_install_token from it.
        Data.list(store, "sessions").add(session);
        return Reply.ok("You are signed in.", loginInfo(member, session));
    }

    /** ModelLoginInfo: what SessionPrefs.saveLoginInfo stores. */
    static JsonObject loginInfo(JsonObject member, JsonObject session) {
        JsonObject info = new JsonObject();
        // registration_required and new_user are always false here; the not-registered reply in
        // signIn builds its own object instead.
        info.addProperty("registration_required", false);
        info.addProperty("message", "");
        info.addProperty("user_id", Data.str(member, "id"));
        info.addProperty("email", Data.str(member, "email"));
        info.addProperty("member_type", Data.str(member, "member_type"));
        info.addProperty("currency", Data.str(member, "currency"));
        info.addProperty("new_user", false);
        info.addProperty("push_notifications", Data.str(member, "push_notifications"));
        info.addProperty("date_of_birth", Data.str(member, "date_of_birth"));
        info.addProperty("nationality", Data.str(member, "nationality"));
        info.addProperty("home_address", Data.str(member, "home_address"));
        info.addProperty("work_address", Data.str(member, "work_address"));
        // Read from the session rather than the member, so each device keeps its own install
        // token.
        info.addProperty("device_install_token", Data.str(session, "device_install_token"));
        info.addProperty("is_demographics_updated", Data.str(member, "is_demographics_updated"));
        info.add("validation_params", validationParams(member, session));
        return info;
    }

    /** POST /session/logout: the session ends, so its token gets 401 from now on. */
    static Reply signOut(Request r) {
        // Sign-out needs a session rather than a member, and only marks that session ended; the
        // record stays in sessions.
        if (r.session() == null) {
            return signInFirst();
        }
        r.session().addProperty("ended", true);
        JsonObject data = new JsonObject();
        data.addProperty("logged_out", true);
        return Reply.ok("You are signed out.", data);
    }

    // ---- redemptions -------------------------------------------------------------------------

    /**
     * POST /redemptions/sync (ApiRequests.postRedemptionValues): offer_id[i], outlet_id[i],
     * merchant_id[i], quantity[i], is_shared[i], longitude[i], latitude[i], redemption_code[i],
     * transaction_id[i], product_id[i], time_zone[i], redemption_time[i]. Each redemption with an
     * offer and a reference is stored once; the reply lists the references now held
     * (data.redemption_codes, read by RedemptionSyncThread).
     */
    static Reply syncRedemptions(Request r) {
        if (r.member() == null) {
            return signInFirst();
        }
        String[] fields = {"offer_id", "outlet_id", "merchant_id", "quantity", "is_shared", "longitude",
                "latitude", "redemption_code", "transaction_id", "product_id", "time_zone", "redemption_time"};
        JsonArray stored = Data.list(r.store(), "redemptions");
        JsonArray synced = new JsonArray();
        // Entries are read from index 0 upward while an offer_id or a redemption_code exists at
        // the index, so indexes must run without gaps: with entries 0 and 2 only, entry 2 is never
        // read.
        for (int i = 0; r.param("offer_id[" + i + "]") != null || r.param("redemption_code[" + i + "]") != null; i++) {
            String code = r.text("redemption_code[" + i + "]");
            // An entry without a code or an offer is skipped and not reported back.
            if (code.isEmpty() || r.text("offer_id[" + i + "]").isEmpty()) {
                continue;
            }
            // A code already stored, whether from an earlier sync or earlier in this request, is
            // not stored again but is still listed, so a resent batch gets all its codes back.
            if (Data.find(r.store(), "redemptions", "redemption_code", code) == null) {
                JsonObject redemption = new JsonObject();
                redemption.addProperty("id", Data.nextId(r.store(), "redemptions"));
                redemption.addProperty("member_id", Data.str(r.member(), "id"));
                for (String field : fields) {
                    // All twelve fields of the entry are stored as strings through r.text,
                    // whatever their type in the app.
                    redemption.addProperty(field, r.text(field + "[" + i + "]"));
                }
                redemption.addProperty("synced_offline", true);
                stored.add(redemption);
            }
            synced.add(code);
        }
        JsonObject data = new JsonObject();
        data.add("redemption_codes", synced);
        // The message counts every code listed, new or already held, not only the ones stored now.
        return Reply.ok(synced.size() + " redemptions synced.", data);
    }

    // ---- countries ---------------------------------------------------------------------------

    /** POST /country: ModelCountriesApiResponce, data.countries ordered by position. */
    static Reply countries(Request r) {
        if (r.text("istravel").equals("true")) {
            return null; // the travel countries: another group's reply
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : Data.list(r.store(), "countries")) {
            // Each country is deep-copied, so the sorted reply never shares objects with the
            // store.
            list.add(e.getAsJsonObject().deepCopy());
        }
        // Every country needs a numeric position; countries with equal positions keep their stored
        // order, because List.sort is stable.
        list.sort((a, b) -> Integer.compare(a.get("position").getAsInt(), b.get("position").getAsInt()));
        JsonArray countries = new JsonArray();
        list.forEach(countries::add);
        JsonObject data = new JsonObject();
        data.add("countries", countries);
        return Reply.ok(data);
    }

    // ---- analytics ---------------------------------------------------------------------------

    /**
     * The analytics URL (c_game.getAnalyticsUrl): the JSON events the app logs
     * (AnalyticsEventJsonHandler), as a JSON body (one event, an array, or {"events":[...]}) or as
     * form fields (an "events" array, one "event", or the fields of one event). Each is stored with
     * its fields as sent (sequence_no, screen_sequence_number, current_screen, action...), in the
     * order received.
     */
    static Reply analytics(Request r) {
        JsonArray events = new JsonArray();
        JsonElement body = r.json();
        // AnalyticsEventHandler sends one event as the form field "event" (with the common fields)
        String field = r.param("events") != null ? "events" : r.param("event") != null ? "event" : null;
        if (body == null && field != null) {
            try {
                body = JsonParser.parseString(r.param(field));
            } catch (RuntimeException e) {
                return Reply.error(422, "The events are not JSON.");
            }
        }
        // An {"events":[...]} wrapper is unwrapped to its list, whether it came from the body or
        // from a field.
        if (body != null && body.isJsonObject() && body.getAsJsonObject().has("events")) {
            body = body.getAsJsonObject().get("events");
        }
        if (body != null && body.isJsonArray()) {
            // An array adds each element as one event and an object adds itself; otherwise every
            // request param becomes a string field of a single event.
            body.getAsJsonArray().forEach(events::add);
        } else if (body != null && body.isJsonObject()) {
            events.add(body);
        } else if (!r.params().isEmpty()) {
            JsonObject event = new JsonObject();
            r.params().forEach(event::addProperty);
            events.add(event);
        }
        // An empty array, or a request with no body and no params, is refused with 422 and nothing
        // is stored.
        if (events.size() == 0) {
            return Reply.error(422, "No events were sent.");
        }
        JsonArray stored = Data.list(r.store(), "analytics_events");
        // Events are appended to analytics_events in the order sent, after any events stored
        // earlier.
        events.forEach(stored::add);
        JsonObject data = new JsonObject();
        // received counts only the events of this call.
        data.addProperty("received", events.size());
        return Reply.ok(data);
    }

    // ---- helpers -----------------------------------------------------------------------------

    /**
     * A member-only call without a session: an error the app shows. Only a token that is unknown
     * or has expired gets 401 (Router), which signs the member out.
     */
    static Reply signInFirst() {
        return Reply.error(422, "Please sign in first.");
    }

    static String fullName(JsonObject member) {
        // Missing names count as empty and the result is trimmed, so a member with only a first
        // name gets just that, and one with neither gets an empty string.
        return (orEmpty(Data.str(member, "firstname")) + " " + orEmpty(Data.str(member, "lastname"))).trim();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
