package app.ui;

/**
 * The seek-bar attributes SeekBarTintHelper reads, by index: 0 thumb, 1 tick mark, 2 tick mark
 * tint, 3 tick mark tint mode (ascending ids, as obtainStyledAttributes needs).
 */
public final class SeekBarStyleable {
    public static final int[] ATTRS = {android.R.attr.thumb, android.R.attr.tickMark, android.R.attr.tickMarkTint, android.R.attr.tickMarkTintMode};

    private SeekBarStyleable() {
    }
}
