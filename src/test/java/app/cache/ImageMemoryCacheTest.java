/*
 * Writes a 120x120 PNG into the cache directory and shows it through AppHelper.displayImage, first
 * in a 40 px view and then in an 80 px view. After each showing, it lists the memory-cache keys
 * for that file's URI. Keys take the form uri_WxH, so the first showing leaves uri_40x40 and the
 * second leaves only uri_80x80.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.stream.Collectors;

import app.data.lookup.AppHelper;
import testhost.AppHost;
import testhost.AppTestRunner;

/** The app's image loader keeps one size of an image in memory: the last one shown. */
@RunWith(AppTestRunner.class)
public class ImageMemoryCacheTest {

    @Test
    public void aLargerViewOfTheSameImageReplacesTheSmallerInMemory() throws Exception {
        Context app = AppHost.start();
        File file = new File(app.getCacheDir(), "two-sizes.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String uri = Uri.fromFile(file).toString();
        MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
        // The replacement behaviour under test belongs to SimilarKeyCache, so the test first
        // checks that the loader is using it.
        assertTrue(cache instanceof SimilarKeyCache);

        show(app, uri, 40);
        assertEquals(List.of(uri + "_40x40"), keysOf(cache, uri));
        show(app, uri, 80);
        assertEquals(List.of(uri + "_80x80"), keysOf(cache, uri));
    }

    private static void show(Context app, String uri, int size) {
        ImageView view = new ImageView(app);
        // The layout params give the view its size, which the assertions expect to appear in the
        // cache key, for example _40x40.
        view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        AppHelper.displayImage(view, uri);
        AppHost.waitFor("the image at " + size, () -> view.getDrawable() != null);
    }

    private static List<String> keysOf(MemoryCache cache, String uri) {
        // Filters to keys for this URI plus "_", so other images cached by the app do not affect
        // the assertions.
        return cache.keys().stream().filter(k -> k.startsWith(uri + "_")).collect(Collectors.toList());
    }
}
