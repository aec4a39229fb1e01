package config;

/**
 * Build-time feature switches, read as static fields across the app (this one class also stands
 * for the names app.config, appconfig, offline and ping). A switch is on where the feature it
 * gates ships in the app. The Boolean objects are the ones the config sync stores as text
 * (toString) when the server leaves a value out; AppHelper reads them as the default whenever no
 * server value is stored.
 */
public class AppFlags {

    // Network layer
    public static boolean failoverEnabled = true;
    public static boolean isOfflineMode = true;
    public static Boolean sslPinningEnabled = Boolean.TRUE;

    // SDKs started at launch
    public static boolean messagingEnabled = true;
    public static boolean branchEnabled = true;
    public static Boolean branchActivation = Boolean.TRUE;
    public static boolean appboyEnabled = true;
    public static boolean appsFlyerEnabled = true;
    public static boolean firebaseEnabled = true;

    // Remote-config defaults
    public static Boolean liveChatEnabled = Boolean.TRUE;
    public static boolean cuckooEnabled = true;
    public static Boolean getawaysEnabled = Boolean.TRUE;
    public static Boolean captchaVerificationEnabled = Boolean.TRUE;
    public static Boolean demographicsActive = Boolean.TRUE;
    public static Boolean demographicsFormCancelable = Boolean.TRUE;
    // Registration sends gender, nationality and date of birth unless this is set.
    public static boolean hideDemographics = false;

    // Offers
    public static boolean deliveryEnabled = true;
    // Picks the second of the two bundled filter files instead of the first.
    public static boolean useNonMuslimFilters = false;

    // Home screen
    public static boolean autoScrollCover = true;
    public static boolean showMessages = true;
    public static boolean showNextArrow = true;
    public static boolean showWhiteLabelLogo = true;
    public static boolean useStaticBackground = true;
}
