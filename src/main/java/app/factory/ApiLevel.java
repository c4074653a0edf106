package app.factory;

/**
 * The API level the factories decide by; null when not known.
 */
public final class ApiLevel {
    public static Integer value;
}
