/*
 * Wraps a TypedArray from a context so attribute values can be read with resource references
 * resolved through that context. Inline values fall back to the array's own parsing. Obtain once,
 * read by index, then recycle; no read is valid after recycle.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * A TypedArray with its context: drawables and colors given as resources are loaded through the
 * context.
 */
public final class TypedArrayWrapper {

    public final Context context;

    public final TypedArray array;

    public TypedArrayWrapper(Context context, TypedArray array) {
        this.context = context;
        this.array = array;
    }

    public static TypedArrayWrapper obtain(Context context, AttributeSet attributeSet, int[] attrs, int defStyleAttr, int defStyleRes) {
        // Getter indices are positions in attrs, not attribute ids.
        return new TypedArrayWrapper(context, context.obtainStyledAttributes(attributeSet, attrs, defStyleAttr, defStyleRes));
    }

    public final boolean hasValue(int index) {
        return array.hasValue(index);
    }

    public final int getInt(int index, int defValue) {
        return array.getInt(index, defValue);
    }

    public final Drawable getDrawable(int index) {
        if (array.hasValue(index)) {
            // A resource id of 0 means the value is not a reference, for example an inline color,
            // so the lookup falls through to the array.
            int resId = array.getResourceId(index, 0);
            if (resId != 0) {
                return context.getDrawable(resId);
            }
        }
        // Also reached when the attribute is unset, in which case the array returns null.
        return array.getDrawable(index);
    }

    /**
     * Only a drawable given as a resource; null for none or for an inline value.
     */
    public final Drawable getDrawableIfKnown(int index) {
        if (array.hasValue(index)) {
            int resId = array.getResourceId(index, 0);
            if (resId != 0) {
                return context.getDrawable(resId);
            }
        }
        return null;
    }

    public final ColorStateList getColorStateList(int index) {
        if (array.hasValue(index)) {
            int resId = array.getResourceId(index, 0);
            if (resId != 0) {
                // Loaded through the context, so theme attributes in the list resolve against the
                // context's theme; a null result still falls back to the array.
                ColorStateList list = context.getColorStateList(resId);
                if (list != null) {
                    return list;
                }
            }
        }
        // Returns null for an unset attribute.
        return array.getColorStateList(index);
    }

    public final void recycle() {
        array.recycle();
    }
}
