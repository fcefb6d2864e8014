// Stands in for a bike's Bluetooth lock (a device) and the phone's Bluetooth radio as RxAndroidBle
// 1.x shows them; a test installs it as MainApplication.bleClient. The lock advertises under its
// name, offers the Nordic UART service, AES-decrypts each 16-byte command with the key the bike
// server issued for it and notifies its answer: 0200 unlocked, 0100 locked, ff00 for a command it
// cannot read.
package bikelock;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.RxBleDeviceServices;
import com.polidea.rxandroidble.RxBleScanResult;
import com.polidea.rxandroidble.scan.ScanFilter;
import com.polidea.rxandroidble.scan.ScanResult;
import com.polidea.rxandroidble.scan.ScanSettings;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subscriptions.Subscriptions;

/**
 * Imitates an RxBleClient with a single lock in range and a radio that getState always reports
 * READY. The library's client instead reports adapter state changes and the devices a real scan
 * finds. The device and connection are dynamic proxies, and any member the proxy does not name
 * throws UnsupportedOperationException.
 */
public class StandInLock extends RxBleClient {
    private static final String UART = "-b5a3-f393-e0a9-e50e24dcca9e";
    private final BluetoothDevice device;
    private final int rssi;
    /** Where the lock gets the key of the current command (it shares it with the bike server). */
    public Supplier<String> key;
    public boolean locked = true, connected;
    private final PublishSubject<byte[]> notifications = PublishSubject.create();
    private final RxBleDevice bleDevice = proxy(RxBleDevice.class);
    private final RxBleConnection connection = proxy(RxBleConnection.class);

    public StandInLock(BluetoothDevice device, int rssi, Supplier<String> key) {
        this.device = device;
        this.rssi = rssi;
        this.key = key;
    }

    /**
     * Every MAC address gives the same lock device, while the library gives the device at that
     * address.
     */
    @Override public RxBleDevice getBleDevice(String macAddress) { return bleDevice; }

    @Override public Observable<RxBleScanResult> scanBleDevices(UUID... filterServiceUUIDs) {
        // The filter UUIDs are ignored, and the scan emits the lock once and then neither
        // completes nor errors, while a real scan keeps reporting the advertisements it hears.
        return Observable.just(new RxBleScanResult(bleDevice, rssi, new byte[0])).concatWith(Observable.never());
    }

    @Override public Set<RxBleDevice> getBondedDevices() { return Collections.emptySet(); }

    /**
     * This overload throws, while the library scans with the given settings and filters.
     */
    @Override public Observable<ScanResult> scanBleDevices(ScanSettings settings, ScanFilter... filters) { throw new UnsupportedOperationException(); }

    @Override public Observable<State> observeStateChanges() { return Observable.never(); }

    @Override public State getState() { return State.READY; }

    /** The lock's answer to one written command. */
    private byte[] answer(byte[] command) {
        byte[] plain;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hex(key.get()), "AES"));
            plain = cipher.doFinal(command);
        } catch (Exception e) {
            return new byte[]{(byte) 0xff, 0};
        }
        // 00 then fifteen zero bytes unlocks, 01 then fifteen zero bytes locks.
        for (int i = 1; i < plain.length; i++) if (plain[i] != 0) return new byte[]{(byte) 0xff, 0};
        if (plain[0] != 0 && plain[0] != 1) return new byte[]{(byte) 0xff, 0};
        locked = plain[0] == 1;
        return new byte[]{(byte) (locked ? 1 : 2), 0};
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static BluetoothGattService uartService() {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("6e400001" + UART), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("6e400003" + UART), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("6e400002" + UART), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        return service;
    }

    /** The device and its connection: the members RxAndroidBle callers use. */
    @SuppressWarnings("unchecked")
    private <T> T proxy(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (p, m, args) -> {
            switch (m.getName()) {
                case "getName": return device.getName();
                case "getMacAddress": return device.getAddress();
                case "getBluetoothDevice": return device;
                case "getConnectionState": return connected ? RxBleConnection.RxBleConnectionState.CONNECTED : RxBleConnection.RxBleConnectionState.DISCONNECTED;
                // A second subscription while connected simply connects again here, while the
                // library emits BleAlreadyConnectedException for it.
                case "establishConnection": return Observable.<RxBleConnection>create(s -> {
                    connected = true;
                    s.add(Subscriptions.create(() -> connected = false));
                    s.onNext(connection);
                });
                case "discoverServices": return Observable.just(new RxBleDeviceServices(Collections.singletonList(uartService())));
                case "setupNotification": return Observable.just(notifications.asObservable());
                case "writeCharacteristic":
                    byte[] command = (byte[]) args[1];
                    return Observable.just(command).doOnCompleted(() -> notifications.onNext(answer(command)));
                case "toString": return "StandInLock " + device.getName();
                case "hashCode": return System.identityHashCode(p);
                case "equals": return p == args[0];
                default: throw new UnsupportedOperationException(m.getName());
            }
        });
    }
}
