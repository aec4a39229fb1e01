/*
 * Part of the backend stand-in for the app's server (used by the tests and the start): small helpers
 * over the data store (the seed.json object plus changes): collections by name, lookups by field,
 * new ids, live sessions.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

public final class Data {

    private Data() {
    }

    /** The collection of that name, made empty when the store has none yet. */
    public static JsonArray list(JsonObject store, String name) {
        if (!store.has(name) || !store.get(name).isJsonArray()) {
            store.add(name, new JsonArray());
        }
        return store.getAsJsonArray(name);
    }

    /** The first object in the collection whose field, as text, equals value; null if none. */
    public static JsonObject find(JsonObject store, String collection, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement e : list(store, collection)) {
            if (e.isJsonObject() && value.equals(str(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public static JsonObject byId(JsonObject store, String collection, String id) {
        return find(store, collection, "id", id);
    }

    /** The field as text (numbers and booleans too), or null when absent or null. */
    public static String str(JsonObject o, String field) {
        if (o == null || !o.has(field) || o.get(field).isJsonNull()) {
            return null;
        }
        JsonElement v = o.get(field);
        return v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    public static boolean flag(JsonObject o, String field) {
        String v = str(o, field);
        return v != null && (v.equalsIgnoreCase("true") || v.equals("1"));
    }

    /** One more than the largest numeric id in the collection. */
    public static long nextId(JsonObject store, String collection) {
        long max = 0;
        for (JsonElement e : list(store, collection)) {
            try {
                max = Math.max(max, Long.parseLong(str(e.getAsJsonObject(), "id")));
            } catch (RuntimeException ignored) {
                // an id that is not a number takes no part
            }
        }
        return max + 1;
    }

    public static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    /** The member whose mobile number has the same digits (country code included). */
    public static JsonObject memberByMobile(JsonObject store, String mobile) {
        String wanted = digits(mobile);
        if (wanted.isEmpty()) {
            return null;
        }
        for (JsonElement e : list(store, "members")) {
            if (wanted.equals(digits(str(e.getAsJsonObject(), "mobile_phone")))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public static JsonObject memberByEmail(JsonObject store, String email) {
        if (email == null || email.trim().isEmpty()) {
            return null;
        }
        for (JsonElement e : list(store, "members")) {
            String own = str(e.getAsJsonObject(), "email");
            if (own != null && own.equalsIgnoreCase(email.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The session with that token when it has not ended and its "expires" day is not past. */
    public static JsonObject liveSession(JsonObject store, String token) {
        JsonObject session = find(store, "sessions", "token", token);
        return session != null && isLive(session) ? session : null;
    }

    public static boolean isLive(JsonObject session) {
        if (flag(session, "ended")) {
            return false;
        }
        String expires = str(session, "expires");
        return expires == null || !LocalDate.parse(expires).isBefore(LocalDate.now());
    }
}
