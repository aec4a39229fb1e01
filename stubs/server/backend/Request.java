/*
 * Part of the backend stand-in for the app's server (used by the tests and the start): one request
 * as a handler sees it: the parameters (query, form fields and the decrypted "params" field), the
 * headers, the raw body and its JSON, the path variables, the data store, and the member whose live
 * session token the request carries (null when it carries none).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

public final class Request {

    private final BackendServer server;
    private final String method;
    private final String path;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private final String body;
    private final JsonElement json;
    private Map<String, String> pathParams = Collections.emptyMap();
    private JsonObject session;
    private JsonObject member;

    Request(BackendServer server, String method, String path, Map<String, String> params,
            Map<String, String> headers, String body, JsonElement json) {
        this.server = server;
        this.method = method;
        this.path = path;
        this.params = params;
        this.headers = headers;
        this.body = body;
        this.json = json;
    }

    public String method() {
        return method;
    }

    public String path() {
        return path;
    }

    public Map<String, String> params() {
        return params;
    }

    /** The parameter, or null when absent. */
    public String param(String name) {
        return params.get(name);
    }

    /** The parameter trimmed, or "" when absent. */
    public String text(String name) {
        String value = params.get(name);
        return value == null ? "" : value.trim();
    }

    public String pathParam(String name) {
        return pathParams.get(name);
    }

    public String header(String name) {
        return headers.get(name);
    }

    public String body() {
        return body;
    }

    /** The body parsed as JSON, or null when it is not JSON. */
    public JsonElement json() {
        return json;
    }

    public JsonObject store() {
        return server.store();
    }

    public String baseUrl() {
        return server.baseUrl();
    }

    /** The live session the request carries, or null. */
    public JsonObject session() {
        return session;
    }

    /** The member of that session, or null. */
    public JsonObject member() {
        return member;
    }

    void setPathParams(Map<String, String> vars) {
        this.pathParams = vars;
    }

    /**
     * Basic auth, where the app sends it, must be the pair handed to the app (c_game.getU/getUP).
     * With checkSession, a session_token that the request carries (the app sends its stored
     * validation params with every request) must be live and, with "__i", name its member.
     */
    Reply checkAuthorization(boolean checkSession) {
        String auth = header("Authorization");
        if (auth != null && auth.startsWith("Basic ")) {
            String pair;
            try {
                pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                pair = "";
            }
            if (!pair.equals(BackendServer.BASIC_USER + ":" + BackendServer.BASIC_PASSWORD)) {
                return Reply.unauthorized("The client credentials are not valid.");
            }
        }
        String token = param("session_token");
        if (token == null || token.isEmpty()) {
            return null;
        }
        JsonObject live = Data.liveSession(store(), token);
        if (live == null) {
            if (!checkSession) {
                return null;
            }
            return Reply.unauthorized("Your session has expired. Please sign in again.");
        }
        JsonObject owner = Data.byId(store(), "members", Data.str(live, "member_id"));
        String claimed = param("__i");
        if (owner == null || claimed != null && !claimed.isEmpty() && !claimed.equals(Data.str(owner, "id"))) {
            if (!checkSession) {
                return null;
            }
            return Reply.unauthorized("This session belongs to another member.");
        }
        this.session = live;
        this.member = owner;
        return null;
    }
}
