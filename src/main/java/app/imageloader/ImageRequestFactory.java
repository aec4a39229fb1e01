/*
 * Holds a Glide BitmapPool given at construction; of the constructor's three arguments, only the
 * pool is kept, in a final field.
 */
package app.imageloader;

import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.cache.MemoryCache;

public final class ImageRequestFactory {

    private final BitmapPool loader;

    public ImageRequestFactory(MemoryCache session, BitmapPool loader, DecodeFormat format) {
        new Handler(Looper.getMainLooper());
        this.loader = loader;
    }
}
