/*
 * Gives Java callers BLE identifiers whose values live in the native bike_secrets library rather
 * than in Java: service, characteristic and descriptor UUIDs, device-name prefixes, default model
 * names and a default authentication PIN. The static initializer must load that library before any
 * of the static native getters can be resolved. Each getter returns its value as a String, so
 * callers parse UUIDs or flags themselves. Besides the logging tag, the class holds a PIN field
 * set per instance and two private string constants.
 */
package com.du.dtc.helobike.ble;

/**
 * BikeBleControl
 * Exposes BLE UUIDs, device names and defaults provided by the native "bike_secrets" library.
 */
public class BikeBleControl {
    private static final String TAG = "BikeBleControl";

    static {
        // Runs once, when the class is first initialised; if bike_secrets cannot be found,
        // loadLibrary throws UnsatisfiedLinkError, initialisation fails and later uses of the
        // class raise NoClassDefFoundError.
        System.loadLibrary("bike_secrets");
    }

    // UUID Native Methods
    public static native String getServiceMainUuid();
    /**
     * Each native getter is bound through JNI on its first call; if the library exports no
     * matching symbol, only that call throws UnsatisfiedLinkError while the other getters still
     * work.
     */
    public static native String getInfoServiceUuid();
    public static native String getServiceAuthUuid();
    public static native String getAuthServiceUuid();
    public static native String getModelCharacteristicUuid();
    public static native String getServiceExtUuid();
    public static native String getServiceScanUuid();
    public static native String getServiceAltScanUuid();
    public static native String getDeviceNamePrefix();
    public static native String getDeviceNameAltPrefix();
    public static native String getQuantumDefaultName();
    public static native String getQuantumS1DefaultName();
    public static native String getQuantumS2DefaultName();
    public static native String getQuantumS3DefaultName();
    public static native String getNameCharacteristicUuid();
    public static native String getDashboardServiceUuid();
    public static native String getHashCharUuid();
    public static native String getDistanceCharacteristicUuid();
    public static native String getDashboardCharacteristicUuid();
    public static native String getBmsFirmwareCharacteristicUuid();
    public static native String getResetCharacteristicUuid();
    public static native String getControllerFirmwareCharacteristicUuid();
    public static native String getFirmwareCharacteristicUuid();
    public static native String getErrorCharacteristicUuid();
    public static native String getMainPcbFirmwareCharacteristicUuid();
    public static native String getVescProgrammingCharacteristicUuid();
    public static native String getMasterConfigServiceUuid();
    public static native String getOtaStatusCharacteristicUuid();
    public static native String getFastOtaServiceUuid();
    public static native String getFrontFirmwareCharacteristicUuid();
    public static native String getFrameCharacteristicUuid();
    public static native String getTurnOffBmsCharacteristicUuid();
    public static native String getAddCardCharacteristicUuid();
    public static native String getMemoryInfoUuid();
    public static native String getIdlingTurnOffUuid();
    public static native String getLockBikeUuid();
    public static native String getAuthenticationCharacteristicUuid();
    public static native String getAuthorizationCharacteristicUuid();
    public static native String getOtaServiceUuid();
    /**
     * Despite the yes-or-no sounding name, the result is a String like every other getter, so
     * callers must interpret it themselves.
     */
    public static native String getOtaBleStackIsNimble();
    public static native String getDescriptorCccdUuid();

    // Auth & Security Native Methods
    public static native String getCharAuthChallengeUuid();
    public static native String getCharAuthResponseUuid();
    public static native String getCharAuthTokenUuid();
    public static native String getCharSmartkeyFlagUuid();
    public static native String getCharUnlockCmdUuid();
    public static native String getCharSmartkeyEchoUuid();
    public static native String getCharServiceChangedUuid();
    public static native String getCharCommitHashUuid();
    public static native String getCharFwVersionUuid();
    public static native String getCharDeviceModelUuid();
    public static native String getCharDeviceSerialUuid();
    public static native String getCharBatteryDataUuid();
    public static native String getCharVehicleStatusUuid();
    public static native String getCharStatusFlagsUuid();
    public static native String getCharBikeConfigUuid();
    public static native String getCharAutoUnlockUuid();
    public static native String getCharFindBikeUuid();
    public static native String getCharDashboardDataUuid();
    public static native String getCharTimeSyncUuid();
    /**
     * This default PIN comes from the native side; the authPIN field below is a separate Java
     * value, and this class does not link the two.
     */
    public static native String getDefaultAuthPin();
    public static native String getCurrentTimeCharUuid();

    // Additional BLE UUIDs
    public static native String getBikeLogCharUuid();
    public static native String getBatteryLogCharUuid();
    public static native String getServiceConfigUuid();
    public static native String getVescCharUuid();
    public static native String getOnOffBikeCharUuid();
    public static native String getEceModeCharUuid();
    public static native String getGrabModeCharUuid();
    public static native String getBeepScanCharUuid();
    public static native String getBeepActiveCharUuid();

    /**
     * Instance field, so it exists only on objects made with new, while every getter above is
     * static and needs no instance.
     */
    private String authPIN = "123456";

    private static final String AUTH_KEY = "is_authorized_"; 
    private static final String AUTH_PIN_KEY = "auth_pin_"; 
}
