/*
 * Wraps another memory cache so that storing a bitmap first evicts the first cached entry whose
 * key the supplied comparator treats as equal to the new key. Reads, removals, key listing and
 * clearing pass straight to the wrapped cache.
 */
package app.cache;

import android.graphics.Bitmap;

import java.util.Collection;
import java.util.Comparator;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

/**
 * Decorates a cache and only allows a single entry for every key that matches a comparison.
 */
public class SimilarKeyCache implements MemoryCache {

    private final MemoryCache delegate;
    private final Comparator<String> comparator;

    public SimilarKeyCache(MemoryCache cache, Comparator<String> keyComparator) {
        delegate = cache;
        comparator = keyComparator;
    }

    @Override
    public Collection<String> keys() {
        return delegate.keys();
    }

    @Override
    public boolean put(String key, Bitmap image) {
        // The scan and eviction hold the wrapped cache's lock, but the put below runs after that
        // lock is released.
        synchronized (delegate) {
            String matchingKey = null;
            for (String cachedKey : delegate.keys()) {
                // Only the first match found is removed, so keys the comparator ranks as equal to
                // the new key stay one entry shorter per put.
                if (comparator.compare(key, cachedKey) == 0) {
                    matchingKey = cachedKey;
                    break;
                }
            }

            if (matchingKey != null) {
                delegate.remove(matchingKey);
            }
        }
        return delegate.put(key, image);
    }

    @Override
    public Bitmap get(String key) {
        return delegate.get(key);
    }

    @Override
    public Bitmap remove(String key) {
        return delegate.remove(key);
    }

    @Override
    public void clear() {
        delegate.clear();
    }
}
