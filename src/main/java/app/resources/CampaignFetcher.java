/*
 * Holds one fixed integer resource identifier as a compile-time constant.
 */
package app.resources;

public final class CampaignFetcher {
    public static final int resourceId = 0x7f120183;
}
