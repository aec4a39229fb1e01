/*
 * Holds two integer view identifiers as compile-time constants.
 */
package app.ids;

public final class ResourceIds {
    public static final int titleViewId = 2131362271;
    public static final int contentViewId = 2131363338;
}
