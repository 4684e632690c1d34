package app.ui;

import android.content.Context;
import android.graphics.drawable.Icon;

import androidx.core.graphics.drawable.IconCompat;

import com.du.dtc.helobike.MyBikeApp;

/**
 * Turns a resource IconCompat into the platform's Icon; without a context, the app's package is
 * used.
 */
public final class IconConverter {
    private IconConverter() {
    }

    public static Icon toIcon(IconCompat icon, Context context) {
        return Icon.createWithResource(context != null ? context : MyBikeApp.instance, icon.getResId());
    }
}
