/*
 * Turns BLE scan results into the manager's list of discovered bikes. A result from a candidate
 * device either refreshes the RSSI of a bike already listed or appends a new entry. The updated
 * copy of the list is then handed back to discoveredBikes. Scan failures only go to the log.
 */
package app.ui;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.du.dtc.helobike.model.BLELogEntry;
import com.du.dtc.helobike.model.DiscoveredBike;

import java.util.ArrayList;
import java.util.List;

/**
 * Scan results: each candidate bike is listed once; a repeat only refreshes its RSSI.
 */
public final class ScanCallbackHandler extends ScanCallback {
    public final BleManager manager;

    public ScanCallbackHandler(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        BluetoothDevice device = result.getDevice();
        // Devices that fail the bike filter are dropped before the list is read.
        if (!BleManager.isCandidateBike(device)) return;
        String address = device.getAddress();
        List<DiscoveredBike> current = manager.discoveredBikes.getValue();
        // Copies the list, or starts an empty one when no value is set yet.
        List<DiscoveredBike> bikes = current != null ? new ArrayList<>(current) : new ArrayList<>();
        // A bike already listed (also one startScan preloaded as bonded or connected) only gets
        // its RSSI refreshed.
        boolean listed = false;
        for (DiscoveredBike bike : bikes) {
            if (bike.getAddress().equals(address)) {
                // Only the list was copied, so this changes the same DiscoveredBike object the
                // previous list holds.
                bike.setRssi(result.getRssi());
                listed = true;
            }
        }
        // seenAddresses also gates additions: an address seen before but no longer in the list is
        // not added again.
        if (!listed && manager.seenAddresses.add(address)) {
            // A device without a name is listed under placeholder text that contains its address.
            String name = device.getName() != null ? device.getName() : "Không tên [" + address + "]";
            bikes.add(new DiscoveredBike(address, name, result.getRssi()));
            manager.log(BLELogEntry.LogLevel.BLE, "Tìm thấy " + name + " (" + address + ") " + result.getRssi() + "dBm");
        }
        manager.discoveredBikes.g(bikes);
    }

    @Override
    public final void onScanFailed(int errorCode) {
        manager.log(BLELogEntry.LogLevel.ERROR, "Quét BLE thất bại, mã lỗi " + errorCode);
    }
}
