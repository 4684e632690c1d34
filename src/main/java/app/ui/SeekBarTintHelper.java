/*
 * Adds a tick-mark drawable and its tint to a SeekBar, on top of what ProgressBarHelper already
 * handles. loadFromAttributes reads the thumb, tick mark, tint list and tint mode from the
 * seekBarStyle attributes. applyTint mutates the tick mark and applies whichever tint values were
 * explicitly set. drawTickMarks draws that tick mark across the track during drawing.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.du.dtc.helobike.R;

public final class SeekBarTintHelper extends ProgressBarHelper {

    public final SeekBar seekBar;

    /**
     * Tint list and mode for the tick mark; the two flags below record whether each was set from
     * attributes.
     */
    public ColorStateList tickMarkTintList = null;

    public PorterDuff.Mode tickMarkTintMode = null;

    public boolean hasTickMarkTint = false;

    public boolean hasTickMarkTintMode = false;

    public Drawable tickMark;

    public SeekBarTintHelper(SeekBar seekBar) {
        super(seekBar);
        this.seekBar = seekBar;
    }

    @Override
    public final void loadFromAttributes(AttributeSet attributeSet, int defStyleAttr) {
        // Always passes R.attr.seekBarStyle as the default style, not the defStyleAttr argument.
        super.loadFromAttributes(attributeSet, R.attr.seekBarStyle);
        Context context = seekBar.getContext();
        TypedArrayWrapper attrs = TypedArrayWrapper.obtain(context, attributeSet, SeekBarStyleable.ATTRS, R.attr.seekBarStyle, 0);
        ViewAttributes.saveAttributeData(seekBar, seekBar.getContext(), SeekBarStyleable.ATTRS, attributeSet, attrs.array, R.attr.seekBarStyle);
        // The thumb is replaced only when attribute 0 yields a drawable; otherwise the SeekBar
        // keeps its current thumb.
        Drawable thumb = attrs.getDrawableIfKnown(0);
        if (thumb != null) {
            seekBar.setThumb(thumb);
        }
        Drawable newTickMark = attrs.getDrawable(1);
        // Detaches the previous tick mark so its invalidations no longer reach this SeekBar.
        if (this.tickMark != null) {
            this.tickMark.setCallback(null);
        }
        this.tickMark = newTickMark;
        if (newTickMark != null) {
            // Setting the SeekBar as callback lets the drawable trigger redraws. Layout direction
            // and drawable state are synced before tinting.
            newTickMark.setCallback(seekBar);
            DrawableTintHelper.setLayoutDirection(newTickMark, ThemeHelper.getLayoutDirection(seekBar));
            if (newTickMark.isStateful()) {
                newTickMark.setState(seekBar.getDrawableState());
            }
            // Runs before the tint attributes below are read, so it uses the tint values already
            // held. The applyTint call at the end reapplies them with the new ones.
            applyTint();
        }
        seekBar.invalidate();
        // Tint mode at index 3, parsed with -1 as the missing-value default; the current mode is
        // passed as the fallback.
        if (attrs.hasValue(3)) {
            this.tickMarkTintMode = TintModeParser.parseTintMode(attrs.getInt(3, -1), this.tickMarkTintMode);
            this.hasTickMarkTintMode = true;
        }
        if (attrs.hasValue(2)) {
            this.tickMarkTintList = attrs.getColorStateList(2);
            this.hasTickMarkTint = true;
        }
        attrs.recycle();
        applyTint();
    }

    public final void applyTint() {
        // Does nothing unless there is a tick mark and at least one tint value was explicitly set.
        if (this.tickMark != null && (this.hasTickMarkTint || this.hasTickMarkTintMode)) {
            // mutate() gives this drawable its own state, so tinting it does not change other
            // drawables that share the same constant state.
            this.tickMark = this.tickMark.mutate();
            if (this.hasTickMarkTint) {
                DrawableCompatHelper.setTintList(this.tickMark, this.tickMarkTintList);
            }
            if (this.hasTickMarkTintMode) {
                DrawableCompatHelper.setTintMode(this.tickMark, this.tickMarkTintMode);
            }
            if (this.tickMark.isStateful()) {
                this.tickMark.setState(this.seekBar.getDrawableState());
            }
        }
    }

    // Draws the tick mark once per step, evenly spaced across the padded track.
    public final void drawTickMarks(Canvas canvas) {
        if (this.tickMark != null) {
            int max = seekBar.getMax();
            // A max of 0 or 1 draws no tick marks.
            if (max > 1) {
                int intrinsicWidth = this.tickMark.getIntrinsicWidth();
                int intrinsicHeight = this.tickMark.getIntrinsicHeight();
                // Bounds are centred on the origin using half the intrinsic size; a negative size
                // gives a half-extent of 1. For example, 10x10 becomes (-5,-5,5,5).
                if (intrinsicWidth >= 0) {
                    intrinsicWidth /= 2;
                } else {
                    intrinsicWidth = 1;
                }
                if (intrinsicHeight >= 0) {
                    intrinsicHeight /= 2;
                } else {
                    intrinsicHeight = 1;
                }
                this.tickMark.setBounds(-intrinsicWidth, -intrinsicHeight, intrinsicWidth, intrinsicHeight);
                // Example: width 300, padding 10 on each side and max 4 give a spacing of 70, so
                // five marks are drawn at x = 10, 80, 150, 220 and 290.
                float spacing = (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / (float) max;
                // Saving first lets restoreToCount undo all the translations made in the loop.
                int save = canvas.save();
                canvas.translate(seekBar.getPaddingLeft(), seekBar.getHeight() / 2);
                for (int i = 0; i <= max; i++) {
                    this.tickMark.draw(canvas);
                    canvas.translate(spacing, 0.0f);
                }
                canvas.restoreToCount(save);
            }
        }
    }
}
