package app.ui;

import android.view.View;
import android.view.WindowInsets;

/**
 * What a WindowInsetsCompat does with its platform insets.
 */
public abstract class InsetsImplBase {

    public final WindowInsetsCompat host;

    public final WindowInsets insets;

    public InsetsImplBase(WindowInsetsCompat host, WindowInsets insets) {
        this.host = host;
        this.insets = insets;
    }

    /**
     * Takes what it needs from the root view the insets were dispatched to.
     */
    public abstract void applyToView(View view);

    /**
     * The insets of the given types (a mask of InsetsTypeMap's types).
     */
    public abstract InsetsValues getInsetsForType(int types);
}
