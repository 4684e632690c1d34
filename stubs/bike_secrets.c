/*
 * Stand-in for the native "bike_secrets" library that com.du.dtc.helobike.ble.BikeBleControl loads.
 * The real library can't be had; this one answers only the getters BikeUuids calls, with made-up,
 * distinct UUID strings (and made-up plain strings for the PIN and the name prefixes). None of them
 * is the product's value. Built by the Maven build with gcc into target/native/libbike_secrets.so.
 */
#include <jni.h>

#define GETTER(name, value) \
    JNIEXPORT jstring JNICALL Java_com_du_dtc_helobike_ble_BikeBleControl_##name(JNIEnv *env, jclass cls) { \
        return (*env)->NewStringUTF(env, value); \
    }

/* Made-up UUIDs: one base, a distinct number at the end of each. */
#define STAND_IN_UUID(n) "5e1f0000-0b1c-4e57-a11d-0000000000" n

GETTER(getDefaultAuthPin, "000000")
GETTER(getDeviceNamePrefix, "StandInBike")
GETTER(getDeviceNameAltPrefix, "StandInBikeAlt")
GETTER(getServiceScanUuid, STAND_IN_UUID("01"))
GETTER(getServiceAuthUuid, STAND_IN_UUID("02"))
GETTER(getServiceConfigUuid, STAND_IN_UUID("03"))
GETTER(getServiceMainUuid, STAND_IN_UUID("04"))
GETTER(getServiceExtUuid, STAND_IN_UUID("05"))
GETTER(getServiceAltScanUuid, STAND_IN_UUID("06"))
GETTER(getInfoServiceUuid, STAND_IN_UUID("07"))
GETTER(getAuthServiceUuid, STAND_IN_UUID("08"))
GETTER(getDashboardServiceUuid, STAND_IN_UUID("09"))
GETTER(getMasterConfigServiceUuid, STAND_IN_UUID("10"))
GETTER(getOtaServiceUuid, STAND_IN_UUID("11"))
GETTER(getFastOtaServiceUuid, STAND_IN_UUID("12"))
GETTER(getLockBikeUuid, STAND_IN_UUID("13"))
GETTER(getOnOffBikeCharUuid, STAND_IN_UUID("14"))
GETTER(getBeepActiveCharUuid, STAND_IN_UUID("15"))
GETTER(getBeepScanCharUuid, STAND_IN_UUID("16"))
GETTER(getIdlingTurnOffUuid, STAND_IN_UUID("17"))
GETTER(getDistanceCharacteristicUuid, STAND_IN_UUID("18"))
GETTER(getResetCharacteristicUuid, STAND_IN_UUID("19"))
GETTER(getTurnOffBmsCharacteristicUuid, STAND_IN_UUID("20"))
GETTER(getCurrentTimeCharUuid, STAND_IN_UUID("21"))
GETTER(getEceModeCharUuid, STAND_IN_UUID("22"))
GETTER(getGrabModeCharUuid, STAND_IN_UUID("23"))
GETTER(getDashboardCharacteristicUuid, STAND_IN_UUID("24"))
GETTER(getBikeLogCharUuid, STAND_IN_UUID("25"))
GETTER(getBatteryLogCharUuid, STAND_IN_UUID("26"))
GETTER(getMemoryInfoUuid, STAND_IN_UUID("27"))
GETTER(getVescCharUuid, STAND_IN_UUID("28"))
GETTER(getAuthenticationCharacteristicUuid, STAND_IN_UUID("29"))
GETTER(getAuthorizationCharacteristicUuid, STAND_IN_UUID("30"))
GETTER(getAddCardCharacteristicUuid, STAND_IN_UUID("31"))
GETTER(getHashCharUuid, STAND_IN_UUID("32"))
GETTER(getNameCharacteristicUuid, STAND_IN_UUID("33"))
GETTER(getFrameCharacteristicUuid, STAND_IN_UUID("34"))
GETTER(getModelCharacteristicUuid, STAND_IN_UUID("35"))
GETTER(getErrorCharacteristicUuid, STAND_IN_UUID("36"))
GETTER(getCharAuthChallengeUuid, STAND_IN_UUID("37"))
GETTER(getCharAuthResponseUuid, STAND_IN_UUID("38"))
GETTER(getCharAuthTokenUuid, STAND_IN_UUID("39"))
GETTER(getCharAutoUnlockUuid, STAND_IN_UUID("40"))
GETTER(getCharBatteryDataUuid, STAND_IN_UUID("41"))
GETTER(getCharBikeConfigUuid, STAND_IN_UUID("42"))
GETTER(getCharCommitHashUuid, STAND_IN_UUID("43"))
GETTER(getCharDashboardDataUuid, STAND_IN_UUID("44"))
GETTER(getCharDeviceModelUuid, STAND_IN_UUID("45"))
GETTER(getCharDeviceSerialUuid, STAND_IN_UUID("46"))
GETTER(getCharFindBikeUuid, STAND_IN_UUID("47"))
GETTER(getCharFwVersionUuid, STAND_IN_UUID("48"))
GETTER(getCharServiceChangedUuid, STAND_IN_UUID("49"))
GETTER(getCharSmartkeyEchoUuid, STAND_IN_UUID("50"))
GETTER(getCharSmartkeyFlagUuid, STAND_IN_UUID("51"))
GETTER(getCharStatusFlagsUuid, STAND_IN_UUID("52"))
GETTER(getCharTimeSyncUuid, STAND_IN_UUID("53"))
GETTER(getCharUnlockCmdUuid, STAND_IN_UUID("54"))
GETTER(getCharVehicleStatusUuid, STAND_IN_UUID("55"))
GETTER(getDescriptorCccdUuid, STAND_IN_UUID("56"))
