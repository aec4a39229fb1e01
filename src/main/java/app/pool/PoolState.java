package app.pool;

/**
 * The released flag of a {@link Pools.Poolable} item; the factory pool sets it on every release
 * and clears it on every acquire.
 */
public final class PoolState {
    private volatile boolean released;

    public void setReleased(boolean released) {
        this.released = released;
    }
}
