/*
 * Holds the bike's Bluetooth LE identifiers, all built once when the class initializes. The static
 * block takes each raw string from a BikeBleControl getter, passes it through
 * StringResolver.resolve, and parses the result with UUID.fromString. Some of the results are kept
 * in the public final fields that other code reads. All of this runs during class initialization,
 * so every getter and resolve call finishes before any field can be read. A string that
 * UUID.fromString rejects makes class loading fail, with the IllegalArgumentException wrapped in
 * ExceptionInInitializerError.
 */
package app.ui;

import com.du.dtc.helobike.ble.BikeBleControl;

import java.util.Arrays;
import java.util.UUID;

public abstract class BikeUuids {
    /**
     * Single-byte write payloads: ENABLE, ACK and FLAG hold the same byte, and DISABLE holds a
     * different one.
     */
    public static final byte[] BIKE_ENABLE_VALUE;
    public static final byte[] BIKE_DISABLE_VALUE;
    public static final byte[] BIKE_ACK_VALUE;
    public static final byte[] BIKE_FLAG_VALUE;
    /**
     * Service UUIDs, each assigned exactly once in the static block below.
     */
    public static final UUID SERVICE_INFO_BIKE;
    public static final UUID SERVICE_AUTH_BIKE;
    public static final UUID SERVICE_DASHBOARD_BIKE;
    /**
     * Characteristic UUIDs. The CHARACTERISTIC_ON_* fields come from the getChar* getters, and the
     * other three come from the get*CharacteristicUuid getters.
     */
    public static final UUID CHARACTERISTIC_DASHBOARD;
    public static final UUID CHARACTERISTIC_READ_AUTHORIZATION_UUID;
    public static final UUID CHARACTERISTIC_WRITE_ADD_CARD_UUID;
    public static final UUID CHARACTERISTIC_ON_AUTH_CHALLENGE_CHANGED;
    public static final UUID CHARACTERISTIC_ON_AUTO_UNLOCK_CHANGED;
    public static final UUID CHARACTERISTIC_ON_BATTERY_DATA_CHANGED;
    public static final UUID CHARACTERISTIC_ON_DASHBOARD_DATA_CHANGED;
    public static final UUID CHARACTERISTIC_ON_SERVICE_CHANGED;
    public static final UUID CHARACTERISTIC_ON_SMARTKEY_ECHO;
    public static final UUID CHARACTERISTIC_ON_STATUS_FLAGS_CHANGED;
    public static final UUID CHARACTERISTIC_ON_TIME_SYNC_CHANGED;
    public static final UUID CHARACTERISTIC_ON_UNLOCK_CMD_CHANGED;

    static {
        // The PIN and the two name-prefix strings go through resolve at class load, before any
        // UUID is parsed.
        StringResolver.resolve(BikeBleControl.getDefaultAuthPin());
        StringResolver.resolve(BikeBleControl.getDeviceNamePrefix());
        StringResolver.resolve(BikeBleControl.getDeviceNameAltPrefix());
        BIKE_ENABLE_VALUE = new byte[]{49};
        BIKE_DISABLE_VALUE = new byte[]{48};
        BIKE_ACK_VALUE = new byte[]{49};
        BIKE_FLAG_VALUE = new byte[]{49};
        // Identifiers are parsed in source order. A malformed one stops initialization at that
        // point, and the fields below it are never assigned.
        UUID.fromString(StringResolver.resolve(BikeBleControl.getServiceScanUuid()));
        // The auth, config, main and extended service UUIDs are parsed into a four-element array
        // in that order, which Arrays.asList then wraps as a fixed-size list.
        UUID[] supportedServices = {UUID.fromString(StringResolver.resolve(BikeBleControl.getServiceAuthUuid())),
                UUID.fromString(StringResolver.resolve(BikeBleControl.getServiceConfigUuid())),
                UUID.fromString(StringResolver.resolve(BikeBleControl.getServiceMainUuid())),
                UUID.fromString(StringResolver.resolve(BikeBleControl.getServiceExtUuid()))};
        UUID.fromString(StringResolver.resolve(BikeBleControl.getServiceAltScanUuid()));
        Arrays.asList(supportedServices);
        // These three stored services come from the info, auth and dashboard getters. Those are
        // different getters from getServiceAuthUuid, which feeds the array above.
        SERVICE_INFO_BIKE = UUID.fromString(StringResolver.resolve(BikeBleControl.getInfoServiceUuid()));
        SERVICE_AUTH_BIKE = UUID.fromString(StringResolver.resolve(BikeBleControl.getAuthServiceUuid()));
        SERVICE_DASHBOARD_BIKE = UUID.fromString(StringResolver.resolve(BikeBleControl.getDashboardServiceUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getMasterConfigServiceUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getOtaServiceUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getFastOtaServiceUuid()));
        // This literal is the standard Bluetooth Client Characteristic Configuration Descriptor
        // UUID (0x2902 on the Bluetooth base UUID). It is the only identifier here not taken from
        // BikeBleControl.
        UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        UUID.fromString(StringResolver.resolve(BikeBleControl.getLockBikeUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getOnOffBikeCharUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getBeepActiveCharUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getBeepScanCharUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getIdlingTurnOffUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getDistanceCharacteristicUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getResetCharacteristicUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getTurnOffBmsCharacteristicUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getCurrentTimeCharUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getEceModeCharUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getGrabModeCharUuid()));
        // Comes from the dashboard characteristic getter, which is distinct from the
        // dashboard-data getter that feeds CHARACTERISTIC_ON_DASHBOARD_DATA_CHANGED.
        CHARACTERISTIC_DASHBOARD = UUID.fromString(StringResolver.resolve(BikeBleControl.getDashboardCharacteristicUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getBikeLogCharUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getBatteryLogCharUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getMemoryInfoUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getVescCharUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getAuthenticationCharacteristicUuid()));
        CHARACTERISTIC_READ_AUTHORIZATION_UUID = UUID.fromString(StringResolver.resolve(BikeBleControl.getAuthorizationCharacteristicUuid()));
        CHARACTERISTIC_WRITE_ADD_CARD_UUID = UUID.fromString(StringResolver.resolve(BikeBleControl.getAddCardCharacteristicUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getHashCharUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getNameCharacteristicUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getFrameCharacteristicUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getModelCharacteristicUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getErrorCharacteristicUuid()));
        // From here on the getChar* getters supply the identifiers, and nine of these parses are
        // stored in the CHARACTERISTIC_ON_* fields.
        CHARACTERISTIC_ON_AUTH_CHALLENGE_CHANGED = UUID.fromString(StringResolver.resolve(BikeBleControl.getCharAuthChallengeUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getCharAuthResponseUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getCharAuthTokenUuid()));
        CHARACTERISTIC_ON_AUTO_UNLOCK_CHANGED = UUID.fromString(StringResolver.resolve(BikeBleControl.getCharAutoUnlockUuid()));
        CHARACTERISTIC_ON_BATTERY_DATA_CHANGED = UUID.fromString(StringResolver.resolve(BikeBleControl.getCharBatteryDataUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getCharBikeConfigUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getCharCommitHashUuid()));
        CHARACTERISTIC_ON_DASHBOARD_DATA_CHANGED = UUID.fromString(StringResolver.resolve(BikeBleControl.getCharDashboardDataUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getCharDeviceModelUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getCharDeviceSerialUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getCharFindBikeUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getCharFwVersionUuid()));
        CHARACTERISTIC_ON_SERVICE_CHANGED = UUID.fromString(StringResolver.resolve(BikeBleControl.getCharServiceChangedUuid()));
        CHARACTERISTIC_ON_SMARTKEY_ECHO = UUID.fromString(StringResolver.resolve(BikeBleControl.getCharSmartkeyEchoUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getCharSmartkeyFlagUuid()));
        CHARACTERISTIC_ON_STATUS_FLAGS_CHANGED = UUID.fromString(StringResolver.resolve(BikeBleControl.getCharStatusFlagsUuid()));
        CHARACTERISTIC_ON_TIME_SYNC_CHANGED = UUID.fromString(StringResolver.resolve(BikeBleControl.getCharTimeSyncUuid()));
        CHARACTERISTIC_ON_UNLOCK_CMD_CHANGED = UUID.fromString(StringResolver.resolve(BikeBleControl.getCharUnlockCmdUuid()));
        UUID.fromString(StringResolver.resolve(BikeBleControl.getCharVehicleStatusUuid()));
        // The CCCD descriptor string from BikeBleControl is parsed last, so it is the final check
        // before initialization completes.
        UUID.fromString(StringResolver.resolve(BikeBleControl.getDescriptorCccdUuid()));
    }
}
