package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public final class ViewAttributes {
    private ViewAttributes() {
    }

    /**
     * Keeps the attribute data for the layout inspector (API 29 and later; nothing before).
     */
    public static void saveAttributeData(View view, Context context, int[] styleable, AttributeSet attributeSet, TypedArray typedArray, int defStyleAttr) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, defStyleAttr, 0);
        }
    }
}
