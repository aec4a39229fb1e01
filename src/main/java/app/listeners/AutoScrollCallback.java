package app.listeners;

/**
 * Moves the home cover on by one tile (its auto-scroll, and the next arrow of a cover tile).
 */
public interface AutoScrollCallback {
    void onAutoScroll();
}
