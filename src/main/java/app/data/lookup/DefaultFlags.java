package app.data.lookup;

public class DefaultFlags {

    public static final Boolean falseValue = Boolean.FALSE;
    /**
     * Same Boolean.FALSE instance as falseValue.
     */
    public static final Boolean defaultValue = falseValue;

    /** Build flag read by Logger.isLoggingEnabled; logging stays off. */
    public static final Boolean ENABLE_LOGGING = defaultValue;
}
