/*
 * Part of the backend stand-in for the app's server (used by the tests and the start): one reply.
 * The JSON envelopes are the ones the app parses: {"success":true,"message":...,"data":...} for an
 * answer, and for an error the shape of the app's ModelErrorResponce (success false, message, code).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public record Reply(int status, String contentType, String body) {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final String JSON = "application/json; charset=utf-8";

    public static Reply ok(JsonElement data) {
        return ok("", data);
    }

    public static Reply ok(String message, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        body.addProperty("message", message);
        body.add("data", data);
        return json(200, body);
    }

    /** A 200 answer that the app reads as a refusal with follow-up data (success false). */
    public static Reply refused(String message, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("success", false);
        body.addProperty("message", message);
        body.add("data", data);
        return json(200, body);
    }

    public static Reply error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("success", false);
        body.addProperty("message", message);
        body.addProperty("code", status);
        body.addProperty("http_response", status);
        body.addProperty("status_code", status);
        return json(status, body);
    }

    /** 401: the app signs the member out (ApiClient.handleError). */
    public static Reply unauthorized(String message) {
        return error(401, message);
    }

    public static Reply json(int status, JsonElement body) {
        return new Reply(status, JSON, GSON.toJson(body));
    }

    public static Reply text(int status, String contentType, String body) {
        return new Reply(status, contentType, body);
    }
}
