package testhost;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import com.zalmefen.hcvmentertainer.AppClass;
import com.zalmefen.connect.utils.TaskThread;

import app.data.lookup.SessionPrefs;
import engagement.EngagementSdk;
import backend.BackendServer;
import backend.Data;

/**
 * The host's part for tests: the backend stand-in (it sets the c_game settings the app reads), the
 * Firebase start-up that Android runs from the manifest's provider, a signed-in member, and
 * waiting for the stand-in's replies. Test classes run with AppTestRunner.
 */
public final class AppHost {

    private static BackendServer server;

    private AppHost() {
    }

    /**
     * Call from @BeforeClass: a new stand-in over the seed data, which points the c_game settings
     * at itself before the class's first app starts.
     */
    public static synchronized BackendServer startServer() {
        stopServer();
        server = BackendServer.start();
        return server;
    }

    private static final List<Request<?>> OUTSIDE = new ArrayList<>();
    /** The app's Volley requests queued and not yet finished (a reply is delivered before it finishes). */
    private static final Set<Request<?>> PENDING = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));
    private static boolean firebaseAnalyticsStarted;

    /** Firebase Analytics was started (and said it is disabled) in an earlier test of this process. */
    public static boolean firebaseAnalyticsStarted() {
        // its message may also have come after that test's end, but its worker thread stays
        return firebaseAnalyticsStarted
                || Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("Measurement Worker"));
    }

    /** The requests for addresses outside this machine that the app made (none was sent). */
    public static List<Request<?>> outsideRequests() {
        return new ArrayList<>(OUTSIDE);
    }

    /**
     * Hands a cancelled outside request the reply its server would give: the request parses the
     * body as it would have, and delivers the result to the app's listener.
     */
    public static void answer(Request<?> request, String json) throws ReflectiveOperationException {
        NetworkResponse network = new NetworkResponse(json.getBytes(StandardCharsets.UTF_8));
        Method parse = method(request.getClass(), "parseNetworkResponse", NetworkResponse.class);
        Response<?> response = (Response<?>) parse.invoke(request, network);
        method(request.getClass(), "deliverResponse", Object.class).invoke(request, response.result);
    }

    private static Method method(Class<?> cls, String name, Class<?> parameter) throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == 1 && !m.isBridge()
                        && (parameter == Object.class || m.getParameterTypes()[0] == parameter)) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Call from @AfterClass. */
    public static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public static synchronized BackendServer server() {
        return server;
    }

    /** Call from @Before: starts what Android starts from the manifest before the app runs. */
    public static Context start() {
        Context app = RuntimeEnvironment.getApplication();
        // No request leaves this machine: one for another address than the stand-in's is cancelled
        // as it is queued, before it is sent, and kept for the test to read (and answer).
        OUTSIDE.clear();
        PENDING.clear();
        for (RequestQueue queue : new RequestQueue[]{AppClass.getVolleyQueue(), AppClass.getPlainQueue()}) {
            queue.addRequestEventListener((request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    PENDING.add(request);
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    PENDING.remove(request);
                }
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && !request.getUrl().startsWith("http://127.0.0.1:")) {
                    request.cancel();
                    OUTSIDE.add(request);
                }
            });
        }
        if (FirebaseApp.getApps(app).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.zalmefen.hcvmentertainer.firebaseinitprovider");
        }
        return app;
    }

    /**
     * After each test (AppTestRunner): the app's pending requests are dropped, as they would be
     * with its process, so no reply reaches the next test's app.
     */
    public static void finish() {
        // Firebase Analytics starts once a process and says so once (disabled here): an earlier
        // test may have started it.
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) {
            if (item.tag.startsWith("FA") && item.msg.contains("App measurement disabled")) {
                firebaseAnalyticsStarted = true;
            }
        }
        for (RequestQueue queue : new RequestQueue[]{AppClass.getVolleyQueue(), AppClass.getPlainQueue()}) {
            queue.cancelAll(request -> true);
            queue.stop();
        }
        if (EngagementSdk.getInstance() != null) {
            EngagementSdk.getInstance().getRequestQueue().cancelAll(request -> true);
            EngagementSdk.getInstance().getRequestQueue().stop();
        }
    }

    /**
     * A signed-in member, as the sign-in leaves it: the member id and the validation params that
     * the app sends with every request (the seed's sessions).
     */
    public static void signIn(Context app, String memberId, String sessionId, String token) {
        SessionPrefs.putStoredString(app, "user_id", memberId);
        HashMap<String, String> params = new HashMap<>();
        params.put("session_token", token);
        params.put("__i", memberId);
        params.put("__sid", sessionId);
        SessionPrefs.saveValidationParams(params);
    }

    /**
     * The member signed in on a session of its own, added to the stand-in's data (so that ending
     * it touches no other test); its token.
     */
    public static String signInOnOwnSession(Context app, String memberId) {
        String token = "sess-" + memberId + "-" + UUID.randomUUID().toString().substring(0, 8);
        JsonObject store = server().store();
        JsonObject session = new JsonObject();
        synchronized (store) {
            session.addProperty("id", Data.nextId(store, "sessions"));
            session.addProperty("token", token);
            session.addProperty("member_id", memberId);
            session.addProperty("device_key", "");
            session.addProperty("expires", "2099-12-31");
            Data.list(store, "sessions").add(session);
        }
        signIn(app, memberId, session.get("id").getAsString(), token);
        return token;
    }

    /** The requests the stand-in received whose path ends with pathSuffix. */
    public static List<BackendServer.Recorded> requestsTo(String pathSuffix) {
        return server().requests().stream().filter(r -> r.path().endsWith(pathSuffix)).collect(Collectors.toList());
    }

    /** A member of the stand-in's data. */
    public static JsonObject member(String id) {
        for (JsonElement e : server().store().getAsJsonArray("members")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no member " + id);
    }

    /**
     * Runs the main looper (where Volley delivers) until the condition holds; fails after 10 s.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper until the app rests: no request of its queues is open, no TaskThread
     * runs and no message is due (what one of them starts follows at once, so it is seen).
     */
    public static void waitForQuiet() {
        waitFor("the app to rest", () -> PENDING.isEmpty()
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof TaskThread)
                && shadowOf(Looper.getMainLooper()).isIdle());
    }
}
