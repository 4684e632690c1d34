/*
 * Reads a progress bar's indeterminate and progress drawables from its XML attributes and style,
 * then installs them on the bar. A value not given as a drawable resource leaves the bar's current
 * drawable unchanged.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Applies a progress bar's drawable attributes: its indeterminate and progress drawables.
 */
public class ProgressBarHelper {

    /**
     * Positions 0 and 1 are the indices read below; reordering this array would swap the two
     * drawables.
     */
    private static final int[] ATTRS = {android.R.attr.indeterminateDrawable, android.R.attr.progressDrawable};

    public final ProgressBar progressBar;

    public ProgressBarHelper(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void loadFromAttributes(AttributeSet attributeSet, int defStyleAttr) {
        // defStyleRes is 0, so values come only from the layout attributes and the style
        // attribute.
        TypedArrayWrapper attrs = TypedArrayWrapper.obtain(progressBar.getContext(), attributeSet, ATTRS, defStyleAttr, 0);
        Drawable indeterminate = attrs.getDrawableIfKnown(0);
        if (indeterminate != null) {
            progressBar.setIndeterminateDrawable(indeterminate);
        }
        Drawable progress = attrs.getDrawableIfKnown(1);
        if (progress != null) {
            progressBar.setProgressDrawable(progress);
        }
        // Recycled after both reads; the wrapper must not be read after this.
        attrs.recycle();
    }
}
