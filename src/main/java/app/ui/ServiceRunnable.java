/*
 * One Runnable class serves three service tasks chosen by id. The first is a reconnect loop that
 * reposts itself every minute while a saved bike is disconnected. The second is a keep-alive that
 * writes the ack value to the echo characteristic on the worker executor and reposts itself at the
 * saved interval. The third is a single connect attempt. Each run reads the service's fields at
 * that moment, so changing savedMacAddress or keepAliveRunning changes what the next run does.
 */
package app.ui;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.du.dtc.helobike.BikeBackgroundService;
import com.du.dtc.helobike.log.BleDebugLogger;
import com.du.dtc.helobike.model.ConnectionState;

/**
 * BikeBackgroundService's tasks: 0 the reconnect loop (once a minute while disconnected),
 * 1 the keep-alive, 2 one reconnect.
 */
public final class ServiceRunnable implements Runnable {
    public static final long RECONNECT_LOOP_MS = 60_000L;

    public final BikeBackgroundService service;
    public final int id;

    public ServiceRunnable(BikeBackgroundService service, int id) {
        this.service = service;
        this.id = id;
    }

    @Override
    public final void run() {
        BleManager manager = service.bikeManager;
        switch (id) {
            case 0:
                // The loop ends by not reposting: once the state leaves DISCONNECTED or the saved
                // address is null, no further run is scheduled.
                if (service.savedMacAddress != null
                        && manager.connectionState.getValue() == ConnectionState.DISCONNECTED) {
                    service.reconnectHandler.post(service.reconnectTask);
                    service.scanHandler.postDelayed(this, RECONNECT_LOOP_MS);
                }
                break;
            case 1:
                // Returning without reposting ends the keep-alive chain once keepAliveRunning is
                // false.
                if (!service.keepAliveRunning) return;
                // The write runs on the executor and is not awaited, so a slow write does not
                // delay scheduling the next tick.
                service.workerExecutor.execute(() -> {
                    BluetoothGattCharacteristic echo = manager.characteristicCache.get(BikeUuids.CHARACTERISTIC_ON_SMARTKEY_ECHO);
                    try {
                        // When the echo characteristic is not cached, this tick writes nothing but
                        // the chain still reschedules.
                        if (echo != null) manager.writeCharacteristic(BikeUuids.BIKE_ACK_VALUE, echo);
                    } catch (Exception e) {
                        BleDebugLogger.warn("BikeBackgroundService", "Keep-Alive lỗi: " + e.getMessage());
                    }
                });
                // Reread on every tick, so a changed preference applies from the next post; 5000
                // ms when the key is unset.
                int interval = service.getSharedPreferences("BikeFreqPrefs", Context.MODE_PRIVATE)
                        .getInt("keepAliveInterval", 5000);
                service.keepAliveHandler.postDelayed(this, interval);
                break;
            default:
                // No connect is started while isConnectedOrBusy is true or no address is saved.
                if (service.savedMacAddress != null && !manager.isConnectedOrBusy()) {
                    service.updateNotification("Đang kết nối lại với xe...");
                    manager.connect(service.savedMacAddress);
                }
                break;
        }
    }
}
