package testhost;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The host's part for tests: one backend stand-in for the whole run (it sets the c_game settings
 * the app reads), the Firebase start-up that Android runs from the manifest's provider, fresh
 * app state per test, and waiting for the stand-in's replies.
 */
public final class AppHost {

    private static BackendServer server;

    private AppHost() {
    }

    public static synchronized BackendServer server() {
        if (server == null) {
            server = BackendServer.start();
        }
        return server;
    }

    /**
     * Call from @Before: starts what Android would, and forgets what an earlier test's app left in
     * static fields (prefs opened on that app's context, the failover switch).
     */
    public static Context start() {
        server();
        Context app = RuntimeEnvironment.getApplication();
        if (FirebaseApp.getApps(app).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.zalmefen.hcvmentertainer.firebaseinitprovider");
        }
        for (String cls : new String[]{"app.data.lookup.SessionPrefs", "com.zalmefen.connect.utils.ConfigPrefs",
                "com.zalmefen.connect.utils.AppPrefs", "com.zalmefen.connect.utils.SettingsPrefs"}) {
            for (String name : new String[]{"loginPrefs", "commonPrefs", "prefs"}) {
                setStatic(cls, name, null);
            }
        }
        setStatic("app.data.lookup.AppHelper", "enabledFlag", false);
        return app;
    }

    private static void setStatic(String cls, String name, Object value) {
        try {
            Field f = Class.forName(cls).getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (NoSuchFieldException ignored) {
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
}
