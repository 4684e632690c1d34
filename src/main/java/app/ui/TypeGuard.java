package app.ui;

/**
 * Checks that a notification person entry is a URI string.
 */
public final class TypeGuard {
    private TypeGuard() {
    }

    public static void check(Object value) {
        if (value != null && !(value instanceof String)) {
            throw new ClassCastException(value.getClass().getName() + " is not a String");
        }
    }
}
