package ui;

import android.view.ViewGroup;

/**
 * Layout params of a list item (width, height in pixels or MATCH_PARENT / WRAP_CONTENT).
 */
public final class ItemLayoutParams extends ViewGroup.MarginLayoutParams {
    public ItemLayoutParams(int width, int height) {
        super(width, height);
    }
}
