package app.ui;

/**
 * App-wide switches read at run time.
 */
public class FeatureFlags {
    /**
     * True while only bikes pass BleManager.isCandidateBike; MyBikeApp sets it from its preference
     * and the "show all" checkbox clears it.
     */
    public static volatile boolean bikeFilterEnabled = true;
}
