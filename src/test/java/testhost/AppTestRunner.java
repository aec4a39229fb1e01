package testhost;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Robolectric, with each test's app on its own as in its own process: the app's static state is
 * forgotten before the test's app is made (in one process the prefs that the app opens once stay
 * with that app, but here every test makes a new app, and the prefs an earlier test opened would
 * take this test's writes), and the app's pending requests are dropped after the test.
 */
public class AppTestRunner extends RobolectricTestRunner {

    private static final String[][] STATE = {
            {"app.data.lookup.SessionPrefs", "loginPrefs", "commonPrefs"},
            {"com.zalmefen.connect.utils.ConfigPrefs", "prefs"},
            {"com.zalmefen.connect.utils.AppPrefs", "prefs"},
            {"com.zalmefen.connect.utils.SettingsPrefs", "prefs"},
            {"app.data.lookup.CategoryCache", "prefs", "categoriesByApiName"},
            {"app.offers.map.OffersMapController", "instance"},
    };

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        ClassLoader loader = bootstrappedMethod.getDeclaringClass().getClassLoader();
        for (String[] entry : STATE) {
            Class<?> cls = Class.forName(entry[0], true, loader);
            for (int i = 1; i < entry.length; i++) {
                set(cls, entry[i], null);
            }
        }
        set(Class.forName("app.data.lookup.AppHelper", true, loader), "enabledFlag", false);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            Class.forName("testhost.AppHost", true, bootstrappedMethod.getDeclaringClass().getClassLoader())
                    .getMethod("finish").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.afterTest(method, bootstrappedMethod);
    }

    private static void set(Class<?> cls, String name, Object value) throws ReflectiveOperationException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
