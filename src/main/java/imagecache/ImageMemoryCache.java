package imagecache;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

/**
 * The Universal Image Loader memory cache of the app: least recently used bitmaps go first once
 * the cache holds an eighth of the heap.
 */
public class ImageMemoryCache extends LruMemoryCache {

    public ImageMemoryCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 8));
    }
}
