/*
 * Boots the app under Robolectric against a local backend server, started once for the class and
 * stopped after it. The single test builds the landing activity and waits until the server has
 * recorded a request whose path ends in /configs. It then drains the main looper in short rounds
 * so posted replies can settle. Finally it prints every visible non-empty text in the view tree
 * and renders the window's decor view into a PNG.
 */
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmefen.hcvmentertainer.ActivityLanding;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;
import testhost.AppHost;
import testhost.AppTestRunner;

/**
 * The start (README: mvn -q test -Dtest=StartApp): does the host's part and no more. It starts the
 * backend stand-in (which points the c_game settings at itself), launches the launcher Activity,
 * prints the texts on screen and writes target/screens/landing.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @BeforeClass
    public static void startBackend() {
        AppHost.startServer();
    }

    @AfterClass
    public static void stopBackend() {
        AppHost.stopServer();
    }

    @Test
    public void start() throws Exception {
        AppHost.start();
        // setup() drives the activity through create, start and resume, so it is laid out and has
        // started its first requests.
        ActivityLanding landing = Robolectric.buildActivity(ActivityLanding.class).setup().get();
        BackendServer server = AppHost.server();
        // the session's config sync is the first call the app makes
        AppHost.waitFor("the config sync", () -> server.requests().stream().anyMatch(r -> r.path().endsWith("/configs")));
        // Ten rounds of idle plus a 50 ms sleep give background threads about half a second to
        // post results. idle alone runs only what is already queued at that moment.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        View root = landing.getWindow().getDecorView();
        System.out.println("Backend stand-in: " + server.baseUrl());
        System.out.println("Screen: " + landing.getClass().getName());
        printTexts(root);

        // The bitmap takes the decor view's laid-out size; the @Config qualifiers set the screen
        // at 360x640 dp with xhdpi density, two pixels per dp.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/landing.png");
        // Creates target/screens on a fresh checkout; the result is ignored because the directory
        // may already exist.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * Depth-first walk of the view tree; a view that is not VISIBLE ends the walk for its whole
     * subtree, so texts inside hidden or gone containers are not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
