package ui;

import android.content.Context;
import android.util.TypedValue;

public final class ThemeUtils {
    private ThemeUtils() {
    }

    /**
     * The boolean the context's theme gives the attribute; false when it gives none.
     */
    public static boolean resolveBoolean(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) && value.type == TypedValue.TYPE_INT_BOOLEAN && value.data != 0;
    }
}
