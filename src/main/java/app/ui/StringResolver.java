package app.ui;

/**
 * Resolves the strings BikeUuids reads from the native library; they are used as given.
 */
public final class StringResolver {
    private StringResolver() {
    }

    public static String resolve(String value) {
        return value;
    }
}
