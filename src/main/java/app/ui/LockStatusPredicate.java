package app.ui;

import com.du.dtc.helobike.model.LockStatus;

/**
 * The lock state BleManager.pollUntil waits for.
 */
public interface LockStatusPredicate {
    boolean test(LockStatus status);
}
