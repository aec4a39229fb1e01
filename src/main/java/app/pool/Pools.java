package app.pool;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SynchronizedPool;

/**
 * Provides factory methods for creating commonly used pool implementations.
 */
public final class Pools {

    /**
     * Provides a way to reset an item to make it reusable.
     *
     * @param <T> The type that the resetter handles.
     */
    public interface Resetter<T> {

        /**
         * Resets the given {@code instance}.
         */
        void reset(T instance);
    }

    /**
     * Provides a way to generate items.
     *
     * @param <T> The type of item this generator creates.
     */
    public interface Factory<T> {
        T create();
    }

    /**
     * Creates a pool of {@link Poolable} items that are not reset on release.
     */
    public static <T extends Poolable> Pool<T> createPool(int size, Factory<T> factory) {
        // Released items keep their contents because the resetter does nothing. FactoryPool still
        // flips their released flag on every acquire and release.
        return withNoopReset(new SynchronizedPool<T>(size), factory);
    }


    public static <T> Pool<List<T>> createDefaultListPool() {
        // Lists from this pool use a capacity argument of 20.
        return createListPool(20);
    }

    /**
     * Creates a pool for list objects. Lists are cleared when they are released back to the pool.
     */
    public static <T> Pool<List<T>> createListPool(int size) {
        Factory<List<T>> factory = new Factory<List<T>>() {
            @Override
            public List<T> create() {
                return new ArrayList<>();
            }
        };

        Resetter<List<T>> resetter = new Resetter<List<T>>() {
            @Override
            public void reset(List<T> instance) {
                // Clearing on release means a reacquired list starts empty. The same ArrayList
                // object is handed out again rather than a new one.
                instance.clear();
            }
        };

        return newPool(new SynchronizedPool<List<T>>(size), factory, resetter);
    }

    private static <T extends Poolable> Pool<T> withNoopReset(Pool<T> pool,
            Factory<T> factory) {
        return newPool(pool, factory, Pools.<T>noopResetter());
    }

    private static <T> Pool<T> newPool(Pool<T> pool, Factory<T> factory,
            Resetter<T> resetter) {
        return new FactoryPool<T>(pool, factory, resetter);
    }

    @SuppressWarnings("unchecked")
    private static <T> Resetter<T> noopResetter() {
        // This unchecked cast is harmless because the shared resetter never touches its argument.
        // One instance therefore serves every element type.
        return (Resetter<T>) EMPTY_RESETTER;
    }

    private static final Resetter<Object> EMPTY_RESETTER =
            new Resetter<Object>() {
                @Override
                public void reset(Object object) {
                    // Do nothing.
                }
            };

    /**
     * A {@link Pool} wrapper that uses a {@link Factory} to create new instances when
     * the pool is empty and a {@link Resetter} to reset values before returning them to the pool.
     *
     * @param <T> The type of data this pool pools.
     */
    private static final class FactoryPool<T> implements Pool<T> {

        private final Factory<T> factory;
        private final Resetter<T> resetter;
        private final Pool<T> pool;

        FactoryPool(Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            T result = pool.acquire();

            // A null from the wrapped pool is treated as empty, so the factory builds a fresh
            // item. A freshly created item has never gone through the resetter.
            if (result == null) {
                result = factory.create();

                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    // The message is built and written to the log.
                    Log.v("FactoryPools", new StringBuilder().append("Created new ")
                            .append(result.getClass()).toString());
                }
            }



            // Both reused and newly created items are marked not released before being handed out.
            if (result instanceof Poolable) {
                ((Poolable) result).getState().setReleased(false);
            }
            return result;
        }

        @Override
        public boolean release(T releasedInstance) {
            // Order matters here: mark released, then reset, then hand the item back. The result
            // is whatever the wrapped pool reports.
            if (releasedInstance instanceof Poolable) {
                ((Poolable) releasedInstance).getState().setReleased(true);
            }
            resetter.reset(releasedInstance);
            return pool.release(releasedInstance);
        }
    }

    /**
     * An item whose released state is updated by the pool on acquire and release.
     */
    public interface Poolable {
        PoolState getState();
    }
}
