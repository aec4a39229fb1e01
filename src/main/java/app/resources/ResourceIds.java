/*
 * Exposes one fixed resource identifier as a compile-time constant.
 */
package app.resources;

public final class ResourceIds {
    public static final int resourceId = 0x7f040077;
}
