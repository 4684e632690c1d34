/*
 * Moves the view so its top sits at layoutTop plus offsetTop and its left sits at layoutLeft, with
 * no horizontal offset.
 */
package app.ui;

import android.view.View;

public final class ViewOffsetHelper {

    public int layoutTop;

    public int layoutLeft;

    public int offsetTop;

    public final View view;

    public ViewOffsetHelper(View view) {
        this.view = view;
    }

    public final void applyOffsets() {
        // With layoutTop 10, offsetTop 5 and current top 12, delta is 3, so the top moves to 15.
        int delta = offsetTop - (view.getTop() - layoutTop);
        view.offsetTopAndBottom(delta);
        int left = view.getLeft();
        view.offsetLeftAndRight(0 - (left - layoutLeft));
    }
}
