package app.data.lookup;

/**
 * Build-flavour switch: lets a server prefix stored in AppPrefs ("prefix", "prefix_analytics",
 * "prefix_redemption", "prefix_messaging") replace the default server addresses. Off in the
 * release flavour, so the addresses come from the native settings.
 */
public class FlavourConfig {

    public static boolean allowPrefixOverride = false;
}
