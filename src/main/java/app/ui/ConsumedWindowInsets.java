/*
 * Insets implementation wrapping the platform's already-consumed WindowInsets. Applying it to a
 * view does nothing, and inset queries convert the compat type mask to platform types before
 * reading.
 */
package app.ui;

import android.view.View;
import android.view.WindowInsets;

public final class ConsumedWindowInsets extends InsetsImplBase {
    public static final WindowInsetsCompat CONSUMED = WindowInsetsCompat.from(null, WindowInsets.CONSUMED);

    public ConsumedWindowInsets(WindowInsetsCompat host, WindowInsets windowInsets) {
        super(host, windowInsets);
    }

    @Override
    public final void applyToView(View view) {
    }

    @Override
    public InsetsValues getInsetsForType(int types) {
        // Converts the compat type mask to the platform mask, then wraps the platform Insets as
        // InsetsValues.
        return InsetsValues.of(this.insets.getInsets(InsetsTypeMap.toPlatformType(types)));
    }
}
