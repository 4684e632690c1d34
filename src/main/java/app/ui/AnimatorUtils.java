/*
 * Static helper that attaches a per-frame update listener to a ViewPropertyAnimator and returns
 * that same animator, so callers can keep chaining calls.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.view.ViewPropertyAnimator;

public abstract class AnimatorUtils {
    public static ViewPropertyAnimator withUpdateListener(ViewPropertyAnimator viewPropertyAnimator, ValueAnimator.AnimatorUpdateListener animatorUpdateListener) {
        return viewPropertyAnimator.setUpdateListener(animatorUpdateListener);
    }
}
