/*
 * Drives one Bluetooth bike lock through RxAndroidBle and finds nearby locks. init connects to the
 * device or reuses a connected one, finds the lock service and stores the notify and write
 * characteristics in fields. lock and unlock then listen on the notify characteristic and write a
 * command, built from a constant string and the key by AESUtils, to the write characteristic. The
 * connection and characteristics live in fields, so the private write and notification helpers
 * work only after init has emitted. The static methods scan for locks by advertised name and match
 * their lock codes to bike records.
 */
package com.renladex.bike;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.common.AppConstants;
import com.renladex.bike.model.LLBluetoothDevice;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.util.AESUtils;
import com.renladex.bike.util.LLBluetoothDeviceFilter;
import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDeviceServices;
import com.polidea.rxandroidble.RxBleScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class BluetoothLock {
    public static final String LOCKSUCCESS="0100";
    public static final String UNLOCKSUCCESS="0200";
    private static  final  String UNLOCKCOMMAND="00000000000000000000000000000000";
    private static  final  String LOCKCOMMAND="01000000000000000000000000000000";
    private RxBleConnection rxBleConnection;
    public LLBluetoothDevice device;
    private  RxBleClient rxBleClient;
    /**
     * Filled by init on a fresh connection and reused when the device is already connected.
     */
    private  BluetoothGattService bluetoothGattService;
    private BluetoothGattCharacteristic nCharacteristic;
    private BluetoothGattCharacteristic wCharacteristic;
    private Context context;
    /**
     * Used by AESUtils.encrypt for every command; set only in the constructor.
     */
    private  String key;
    private Observable<byte[]> notifycationObservable;
    /**
     * Only stores its arguments; no connection opens until lock or unlock calls init.
     */
    public BluetoothLock(Context context,LLBluetoothDevice device,RxBleClient rxBleClient,String key){
        this.device=device;
        this.rxBleClient=rxBleClient;
        this.context=context;
        this.key=key;
    }
    /**
     * Wraps the whole sequence in one Observable: lock notifications become its items, the write
     * result is discarded, and errors from init, the notification setup or the write all reach the
     * subscriber. Each inner subscription is added to the subscriber, so unsubscribing tears them
     * all down.
     */
    public Observable<byte[]> unlock(){
        return Observable.create((Subscriber<? super byte[]> subscriber) -> {
                subscriber.add(init().subscribe((BluetoothGattService bluetoothGattService)->{
                // The notification subscription starts before the command write is queued on the
                // same connection stored by init.
                notification(subscriber);
                String command=AESUtils.encrypt(key,UNLOCKCOMMAND);
                writeCharacteristic(wCharacteristic, AESUtils.toByte(command),subscriber);
            },subscriber::onError));

        });

    }
    /**
     * Unlike the no-argument unlock, the returned Observable emits the write result, while
     * notifications go to the callbacks through a separate subscription not tied to the returned
     * one. The error callback also gets a TimeoutException when 3 seconds pass without a
     * notification.
     */
    public Observable<byte[]> unlock(Action1<byte[]> notifycationCallback,Action1<Throwable> notifycationErrorCallback){
        return init().flatMap(new Func1<BluetoothGattService,Observable<byte[]>>(){
            @Override
            public Observable<byte[]> call(BluetoothGattService bluetoothGattService) {
                notifycation().timeout(3, TimeUnit.SECONDS).subscribe(notifycationCallback,notifycationErrorCallback);
                String command=AESUtils.encrypt(key,UNLOCKCOMMAND);
                return writeCharacteristic(wCharacteristic, AESUtils.toByte(command));
            }
        });
    }
    /**
     * Same sequence as the callback unlock but with no notification timeout, and each write result
     * is emitted 200 milliseconds after it arrives.
     */
    public Observable<byte[]> lock(Action1<byte[]> notifycationCallback,Action1<Throwable> notifycationErrorCallback){
        return init().flatMap(new Func1<BluetoothGattService,Observable<byte[]>>(){
            @Override
            public Observable<byte[]> call(BluetoothGattService bluetoothGattService) {
                notifycation().subscribe(notifycationCallback,notifycationErrorCallback);
                String command=AESUtils.encrypt(key,LOCKCOMMAND);
                return writeCharacteristic(wCharacteristic, AESUtils.toByte(command)).delay(200,TimeUnit.MILLISECONDS);
            }
        });
    }
    /**
     * setupNotification emits an inner Observable of notification bytes; the identity flatMap
     * flattens it so callers get the byte arrays directly. The result is also kept in
     * notifycationObservable.
     */
    private Observable<byte[]> notifycation(){
        notifycationObservable = setupNotification(nCharacteristic)
                .flatMap(new Func1<Observable<byte[]>, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> call(Observable<byte[]> observable) {
                        return observable;
                    }
                });
        return notifycationObservable;
    }
    /**
     * Emits the lock's GATT service. When the device is connected it returns the service stored
     * from an earlier connection; otherwise it connects, discovers services, picks the first
     * service listed in AppConstants.LOCK_SERVICEID and records the characteristics before
     * emitting.
     */
    private  Observable<BluetoothGattService> init(){
        com.polidea.rxandroidble.RxBleConnection.RxBleConnectionState connectionState = MainApplication.bleClient.getBleDevice(device.device.getAddress()).getConnectionState();
        // Reuse the service found on the existing connection
        if(connectionState==RxBleConnection.RxBleConnectionState.CONNECTED){
            return Observable.just(bluetoothGattService);
        }else{
            // RxAndroidBle keeps the connection only while this chain is subscribed, so
            // unsubscribing from lock or unlock ends it. The map returns the discovery Observable
            // itself, and the next flatMap flattens it.
            return rxBleClient.getBleDevice(device.device.getAddress()).establishConnection(context, false).observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).map(new Func1<RxBleConnection, Observable<RxBleDeviceServices>>() {
                @Override
                public Observable<RxBleDeviceServices> call(RxBleConnection rxBleConnection) {
                    // Kept so writeCharacteristic and setupNotification can use it later,
                    // including when init takes the connected branch.
                    BluetoothLock.this.rxBleConnection=rxBleConnection;
                    return rxBleConnection.discoverServices();
                }
            }).flatMap(new Func1<Observable<RxBleDeviceServices>, Observable<RxBleDeviceServices>>() {
                @Override
                public Observable<RxBleDeviceServices> call(Observable<RxBleDeviceServices> rxBleDeviceServicesObservable) {
                    return rxBleDeviceServicesObservable;
                }
            }).flatMap(new Func1<RxBleDeviceServices, Observable<BluetoothGattService>>() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public Observable<BluetoothGattService> call(RxBleDeviceServices rxBleDeviceServices) {
                    // UUID.toString gives lowercase hex, and contains compares with equals, so
                    // entries in AppConstants.LOCK_SERVICEID only match when written in lowercase.
                    for(BluetoothGattService bluetoothGattService :rxBleDeviceServices.getBluetoothGattServices()){
                        String serviceId=bluetoothGattService.getUuid().toString();
                        if(Arrays.asList(AppConstants.LOCK_SERVICEID).contains(serviceId)){
                            return Observable.just(bluetoothGattService);
                        }
                    }
                    return null;
                }
            }).flatMap(new Func1<BluetoothGattService, Observable<BluetoothGattService>>() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public Observable<BluetoothGattService> call(BluetoothGattService bluetoothGattService) {
                    BluetoothLock.this.bluetoothGattService=bluetoothGattService;
                    // If several characteristics match one list, the last one in the service's
                    // order wins. A field with no match keeps its previous value.
                    for(BluetoothGattCharacteristic bluetoothGattCharacteristic:bluetoothGattService.getCharacteristics()){
                        String uuid=bluetoothGattCharacteristic.getUuid().toString();
                        if(Arrays.asList(AppConstants.LOCK_C_N).contains(uuid)){
                            nCharacteristic=bluetoothGattCharacteristic;
                        }
                        if(Arrays.asList(AppConstants.LOCK_C_W).contains(uuid)){
                            wCharacteristic=bluetoothGattCharacteristic;
                        }
                    }
                    return Observable.just(bluetoothGattService);
                }
            });
        }

    }
    private Observable<byte[]> writeCharacteristic(BluetoothGattCharacteristic characteristic,byte[] command){
        return this.rxBleConnection.writeCharacteristic(characteristic,command);
    }
    private Observable<Observable<byte[]>> setupNotification(BluetoothGattCharacteristic characteristic){
        return this.rxBleConnection.setupNotification(characteristic);
    }
    /**
     * Ignores the bytes the write emits and passes only failures to the subscriber, with the
     * subscription tied to the subscriber's lifetime.
     */
    private  void writeCharacteristic(BluetoothGattCharacteristic characteristic,byte command[],Subscriber<? super byte[]> subscriber){
        subscriber.add(this.writeCharacteristic(characteristic,command).subscribe((byte[] writeCharacByts) -> {
        },subscriber::onError));
    }
    /**
     * Each notification payload becomes an item of the outer subscriber, so the no-argument unlock
     * emits once per lock notification.
     */
    private void notification(Subscriber<? super byte[]> subscriber){
        subscriber.add(this.notifycation().subscribe((byte[] notifySrc) -> {
            subscriber.onNext(notifySrc);
        },subscriber::onError));
    }
    /**
     * Keeps devices whose rssi lies strictly between minRssi and maxRssi, in input order. With
     * maxRssi -30 and minRssi -90, rssi -60 is kept while -30 and -90 are dropped. An empty input
     * gives a new empty list.
     */
    public static List<LLBluetoothDevice> removeUnStandard(List<LLBluetoothDevice> allBikes,int maxRssi,int minRssi){
        List<LLBluetoothDevice> devices=new ArrayList<>();
        for(LLBluetoothDevice bluetoothDevice:allBikes){
            if(bluetoothDevice.rssi<maxRssi&&bluetoothDevice.rssi>minRssi){
                devices.add(bluetoothDevice);
            }
        }
        return devices;
    }
    /**
     * Emits one map from lock code to device. The scan starts 1 second after subscription, accepts
     * new devices named with a "GB" prefix that pass the filter, and ends with the first buffer:
     * after 4 seconds, or after one accepted device when the filter names a point lock code. The
     * map is made once per call, so resubscribing to the same Observable reuses and extends it.
     */
    public static Observable<Map<String, LLBluetoothDevice>> findDevice(Context context, LLBluetoothDeviceFilter filter){
        // BluetoothAdapter.enable is asynchronous, so the adapter may still be turning on when it
        // returns; the scan starts only after the 1 second delay below.
        if(!BluetoothAdapter.getDefaultAdapter().isEnabled())
            BluetoothAdapter.getDefaultAdapter().enable();
        RxBleClient rxBleClient=MainApplication.bleClient;
        Map<String,LLBluetoothDevice> bluetoothMap=new HashMap<>();
        Observable<Map<String, LLBluetoothDevice>> mapObservable=Observable.just("").delay(1000, TimeUnit.MILLISECONDS).flatMap(new Func1<Object, Observable<Map<String, LLBluetoothDevice>>>() {
            @Override
            public Observable<Map<String, LLBluetoothDevice>> call(Object o) {
                return rxBleClient.scanBleDevices().observeOn(AndroidSchedulers.mainThread()).filter(rxBleScanResult -> {
                    if (rxBleScanResult.getBleDevice().getName() != null && rxBleScanResult.getBleDevice().getName().startsWith("GB")) {
                        String lockCode;
                        try {
                            // substring(3) drops the "GB" prefix and one more character before
                            // getLockCode. Any exception, including one from a name shorter than 3
                            // characters, rejects the result.
                            lockCode = LLBluetoothDevice.getLockCode(rxBleScanResult.getBleDevice().getName().substring(3)).trim();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                        // A lock seen again only has its rssi refreshed and is not emitted again,
                        // so each lock code counts once toward the buffer size.
                        if(bluetoothMap.containsKey(lockCode)){
                            LLBluetoothDevice llBluetoothDevice = bluetoothMap.get(lockCode);
                            llBluetoothDevice.rssi = rxBleScanResult.getRssi();
                            return false;
                        }else{
                            LLBluetoothDevice llBluetoothDevice = new LLBluetoothDevice(rxBleScanResult.getRssi(), rxBleScanResult.getBleDevice().getBluetoothDevice(), null);
                            if(filter != null){
                                if(filter.filter(llBluetoothDevice)){
                                    bluetoothMap.put(lockCode, llBluetoothDevice);
                                    return true;
                                }else{
                                    return false;
                                }
                            }else{
                                // With a null filter every new device is rejected and never
                                // stored, so the emitted map stays empty.
                                return false;
                            }
                        }
                    } else {
                        return false;
                    }
                    // Stop after the first match when looking for one specific lock
                }).subscribeOn(AndroidSchedulers.mainThread()).buffer(4000, TimeUnit.MILLISECONDS, filter != null && filter.getPointLockCode() != null ? 1 : Integer.MAX_VALUE).first().flatMap(new Func1<List<RxBleScanResult>, Observable<Map<String, LLBluetoothDevice>>>() {
                    @Override
                    public Observable<Map<String, LLBluetoothDevice>> call(List<RxBleScanResult> rxBleScanResults) {
                        // The buffered scan results are ignored; the accumulated map is emitted
                        // instead.
                        return Observable.just(bluetoothMap);
                    }
                });
            }
        });
        return mapObservable;
    }
    /**
     * Scans with findDevice, then fetches bike records for the found lock codes. Each bike whose
     * lockCode matches a found device is attached to that device, and devices are returned in the
     * response's order. Found devices with no matching bike are left out.
     */
    public   static Observable<List<LLBluetoothDevice>> findBikeWithBluetooth(Context context,LLBluetoothDeviceFilter filter, Bike lockCodeBike){

        Map<String,LLBluetoothDevice> bluetoothMap = new HashMap<>();

        return findDevice(context, filter)
                .map((Map<String, LLBluetoothDevice> map) -> {
                    bluetoothMap.putAll(map);
                    List<String> lockCodes = new ArrayList<>(bluetoothMap.keySet());
                    return com.renladex.bike.model.request.Bike.instance(null,null,lockCodes,null, 2);
                }).flatMap(new Func1<com.renladex.bike.model.request.Bike, Observable<GetBikesResponse>>() {
                    @Override
                    public Observable<GetBikesResponse> call(com.renladex.bike.model.request.Bike bike) {
                        Observable<GetBikesResponse> retun;
                        // When a Bike is supplied and at least one lock was found, the server
                        // request is skipped and a response holding only that bike is built
                        // locally. That bike is returned only if its lockCode is among the found
                        // devices.
                        if(lockCodeBike != null && bluetoothMap.size() > 0){
                            GetBikesResponse getBikesResponse = new GetBikesResponse();
                            ArrayList<Bike> bikes = new ArrayList<>();
                            bikes.add(lockCodeBike);
                            getBikesResponse.data = new  GetBikesResponse.Data();
                            getBikesResponse.data.items = bikes;
                            retun = Observable.just(getBikesResponse);
                        }else{
                            retun =ApiClient.requestGetBikes(new Object(), bike);
                        }
                        return retun;
                    }
                }).map(new Func1<GetBikesResponse, List<LLBluetoothDevice>>() {
                    @Override
                    public List<LLBluetoothDevice> call(GetBikesResponse getBikesResponse) {
                        List<LLBluetoothDevice> blueDevice = new ArrayList<>();
                        for(Bike bike: getBikesResponse.data.items) {
                            // Looks up bike.lockCode exactly as the server gives it against the
                            // trimmed codes from the scan.
                            LLBluetoothDevice device = bluetoothMap.get(bike.lockCode);
                            if (device != null) {
                                device.bike = bike;
                                blueDevice.add(device);
                            }
                        }
                        return blueDevice;
                    }
                });

    }

}
