/*
 * Keeps an animated drawable's tint in step with its owner's TintState. While the animation runs,
 * the drawable gets one fixed colour; when it ends, the full state list is restored.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

public final class DrawableAnimationCallback extends Animatable2.AnimationCallback {

    public final DrawableOwner owner;

    public DrawableAnimationCallback(DrawableOwner drawableOwner) {
        this.owner = drawableOwner;
    }

    @Override
    public final void onAnimationEnd(Drawable drawable) {
        // Restores the whole tint list so that later state changes recolour the drawable again. A
        // null list leaves the drawable as it is.
        ColorStateList colorStateList = this.owner.tintState.tintList;
        if (colorStateList != null) {
            DrawableCompatHelper.setTintList(drawable, colorStateList);
        }
    }

    @Override
    public final void onAnimationStart(Drawable drawable) {
        // Picks the colour for the current state, falling back to the list's default. For example,
        // a list with no match for tintState.state yields getDefaultColor().
        TintState tintState = this.owner.tintState;
        ColorStateList colorStateList = tintState.tintList;
        if (colorStateList != null) {
            DrawableCompatHelper.setTint(drawable, colorStateList.getColorForState(tintState.state, colorStateList.getDefaultColor()));
        }
    }
}
