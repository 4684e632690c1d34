package app.ui;

import android.content.res.ColorStateList;

/**
 * An owner's tint: its color list and the drawable state a single color is picked for.
 */
public final class TintState {

    public ColorStateList tintList;

    public int[] state;
}
