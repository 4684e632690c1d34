/*
 * Passes touch events to the gesture detector only while the view is checked. Unchecked views
 * return false, leaving the event unconsumed. The view must implement Checkable.
 */
package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;

public final class TouchToggleListener implements View.OnTouchListener {

    public final GestureDetector gestureDetector;

    public TouchToggleListener(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (((Checkable) view).isChecked()) {
            return this.gestureDetector.onTouchEvent(motionEvent);
        }
        return false;
    }
}
