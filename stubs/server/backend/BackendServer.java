/*
 * The backend stand-in for the app's server, used by the tests and the start (StartApp): a small
 * HTTP server (JDK com.sun.net.httpserver and Gson) on 127.0.0.1 and a free port, with real logic
 * over the seed data file beside it (seed.json). It sets the c_game.* settings that the native
 * library stand-in hands to the app, so every address the app builds points here, and it decrypts
 * the "params" field that the app encrypts with the key setting it gives the app (c_game.getDE).
 * Endpoint groups live in their own files (CoreEndpoints, ...) and are listed in GROUPS below.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class BackendServer {

    /** The endpoint groups; a later issue adds its group here (one line) and in its own file. */
    private static final List<Endpoints> GROUPS = List.of(
            new CoreEndpoints(),
            new HomeEndpoints(),
            new OffersEndpoints(),
            new EngagementEndpoints(),
            new CredentialsEndpoints(),
            new ProfileEndpoints(),
            new ActionsEndpoints(),
            new MerchantEndpoints()
    );

    /** The AES key setting handed to the app as c_game.getDE: key after "de:", IV after "@". */
    public static final String AES_SETTING = "de:0123456789abcdef@fedcba9876543210";
    /** The basic-auth pair handed to the app as c_game.getU / c_game.getUP. */
    public static final String BASIC_USER = "app-client";
    public static final String BASIC_PASSWORD = "app-client-secret";
    /** The Careem-style authorization token handed to the app as c_game.getCR. */
    public static final String CAREEM_TOKEN = "careem-test-token-7f3a";
    /** The bundle path of the API, under the online base and under the offline base. */
    public static final String BUNDLE = "/v1";
    public static final String OFFLINE = "/offline";

    /** One received request, as the app sent it (params: query, form and decrypted "params"). */
    public record Recorded(String method, String path, Map<String, String> params,
                           Map<String, String> headers, String body) {
    }

    private final HttpServer http;
    private final Router router = new Router();
    private final Crypto crypto = new Crypto(AES_SETTING);
    private final JsonObject store;
    private final List<Recorded> recorded = Collections.synchronizedList(new ArrayList<>());
    private final List<Object[]> failures = new ArrayList<>();

    private BackendServer(JsonObject seed) throws IOException {
        this.store = seed;
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (Endpoints group : GROUPS) {
            group.register(router);
            group.prepare(store);
        }
        http.createContext("/", this::serve);
    }

    public static BackendServer start() {
        try {
            BackendServer server = new BackendServer(loadSeed());
            server.http.start();
            server.applySettings();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public List<Recorded> requests() {
        synchronized (recorded) {
            return new ArrayList<>(recorded);
        }
    }

    /** The next request whose path ends with pathSuffix gets that HTTP status and an error body. */
    public void failNext(String pathSuffix, int status) {
        synchronized (failures) {
            failures.add(new Object[]{pathSuffix, status});
        }
    }

    /** The data: the seed plus every change the requests made. */
    public JsonObject store() {
        return store;
    }

    /** Points the app at this server through the settings that the c_game stand-in returns. */
    private void applySettings() {
        String base = baseUrl();
        set("getBaseUrlOnline", base);
        set("getBundleUrlOnline", BUNDLE);
        set("getBaseUrlOfline", base + OFFLINE);
        set("getBundleUrlOffline", BUNDLE);
        set("getAnalyticsUrl", base + "/analytics");
        set("getMessagingUrl", base + "/messaging");
        set("getRedemptionHistoryUrl", base + "/redemption");
        set("getGCapURL", base + "/captcha");
        set("getBaseUrlCuckoo", base + "/chat");
        set("getDE", AES_SETTING);
        set("getU", BASIC_USER);
        set("getUP", BASIC_PASSWORD);
        set("getCP", "");
        set("getCR", CAREEM_TOKEN);
        set("getX", "test-x");
        set("getCuckooApiKey", "test-chat-key");
        set("getRelicKey", "test-relic-key");
        set("getHermezKey", "test-engagement-key");
        set("getAF", "test-appsflyer-key");
        set("getTRI", "test-tripadvisor-key");
        set("getBrazeKey", "test-braze-key");
    }

    private static void set(String method, String value) {
        System.setProperty("c_game." + method, value);
    }

    private static JsonObject loadSeed() throws IOException {
        Path seed = Paths.get("stubs", "server", "backend", "seed.json");
        if (!Files.isRegularFile(seed)) {
            try {
                // target/test-classes (or wherever the class came from): walk up to the project
                Path dir = Paths.get(BackendServer.class.getProtectionDomain().getCodeSource()
                        .getLocation().toURI());
                while (dir != null && !Files.isRegularFile(dir.resolve(seed))) {
                    dir = dir.getParent();
                }
                if (dir != null) {
                    seed = dir.resolve(seed);
                }
            } catch (URISyntaxException | RuntimeException e) {
                throw new IOException("seed.json not found", e);
            }
        }
        return JsonParser.parseString(Files.readString(seed, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = handle(exchange);
        } catch (RuntimeException e) {
            reply = Reply.error(500, "Server error: " + e);
        }
        byte[] bytes = reply.body().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType());
        exchange.sendResponseHeaders(reply.status(), bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        exchange.getRequestHeaders().forEach((name, values) -> headers.put(name, String.join(",", values)));

        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        // A form body is URL-encoded, so it never starts with "{" or "[": anything that does is JSON.
        JsonElement json = null;
        String trimmed = body.trim();
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            try {
                json = JsonParser.parseString(trimmed);
            } catch (RuntimeException e) {
                json = null;
            }
        } else {
            parseForm(body, params);
        }
        boolean decrypted = true;
        if (params.containsKey("params")) {
            String encrypted = params.remove("params");
            JsonObject plain = crypto.decryptParams(encrypted);
            if (plain == null) {
                decrypted = false;
            } else {
                for (Map.Entry<String, JsonElement> e : plain.entrySet()) {
                    JsonElement v = e.getValue();
                    params.put(e.getKey(), v.isJsonNull() ? null
                            : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        }
        recorded.add(new Recorded(method, path, Collections.unmodifiableMap(params),
                Collections.unmodifiableMap(headers), body));

        Integer failure = takeFailure(path);
        if (failure != null) {
            return Reply.error(failure, "Simulated failure " + failure);
        }
        if (!decrypted) {
            return Reply.error(400, "The request could not be decrypted.");
        }
        synchronized (store) {
            Request request = new Request(this, method, path, params, headers, body, json);
            return router.dispatch(request);
        }
    }

    private Integer takeFailure(String path) {
        synchronized (failures) {
            for (Iterator<Object[]> it = failures.iterator(); it.hasNext(); ) {
                Object[] f = it.next();
                if (path.endsWith((String) f[0])) {
                    it.remove();
                    return (Integer) f[1];
                }
            }
        }
        return null;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
