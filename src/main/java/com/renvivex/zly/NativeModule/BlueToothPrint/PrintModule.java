/*
 * Exposes Bluetooth printing to JavaScript as CBSPrinter. It can scan for nearby devices, test a
 * connection to one address, and send a hex-encoded print job. Scanning is asynchronous:
 * getBluetoothDevice may first ask the user to enable Bluetooth through an activity result. Then
 * _discover starts discovery and schedules its cancellation, mReceiver collects found devices into
 * btDeviceList, and the discovery-finished broadcast resolves the stored promise with that list as
 * JSON. Each public call replaces its own ResultCollector field, so a newer call of the same kind
 * takes over the pending result.
 */
package com.renvivex.zly.NativeModule.BlueToothPrint;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.renvivex.zly.NativeModule.ResultCollector;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import zpSDK.zpSDK.zpBluetoothPrinter;

class PrintModule extends ReactContextBaseJavaModule implements ActivityEventListener , LifecycleEventListener {

    /**
     * Devices found during the current scan; cleared when a new discovery starts and serialized
     * into the result when discovery finishes.
     */
    private List<BtDevice> btDeviceList=new ArrayList<>();
    private BluetoothAdapter mBtAdapter = null;
    /**
     * Records whether mReceiver is registered, so repeated scans register it only once and
     * onHostDestroy unregisters only what was registered.
     */
    private boolean mReceiverTag = false;
    /**
     * Request code that lets onActivityResult recognise the answer to the enable-Bluetooth prompt.
     */
    private static final int REQUEST_ENABLE_BT_DEVICE = 0x0110;
    /**
     * Scan duration in seconds, kept across the enable-Bluetooth prompt so onActivityResult can
     * pass it on to _discover.
     */
    private int second = 0;
    /**
     * Pending scan result; set to null once answered, so a later broadcast or activity result
     * cannot answer it a second time.
     */
    private ResultCollector getBluetoothDeviceResult;
    private ResultCollector isConnectResult;
    private ResultCollector printBillResult;
    PrintModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(this);
        reactContext.addLifecycleEventListener(this);
    }

    @Override
    public String getName() {
        return "CBSPrinter";
    }
    @ReactMethod
    public void getBluetoothDevice(int second,final Promise promise){
        getBluetoothDeviceResult =new ResultCollector(promise,false);
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // Both filters register the same receiver on the current activity, one for each found
        // device and one for the end of discovery.
        if (!mReceiverTag) {
            mReceiverTag = true;
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            this.getCurrentActivity().registerReceiver(mReceiver, filter);

            filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            this.getCurrentActivity().registerReceiver(mReceiver, filter);
        }
        // Without an adapter no discovery broadcast will ever arrive, so the promise is answered
        // at once with code "1" and the pending result cleared.
        if (mBtAdapter != null && !mBtAdapter.getAddress().equals(null)) {
            // When Bluetooth is off, the system prompt is shown and the scan resumes in
            // onActivityResult, which is why the duration is stored first.
            if (!mBtAdapter.isEnabled()) {
                Intent enableIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                this.second = second;
                this.getCurrentActivity().startActivityForResult(enableIntent,
                        REQUEST_ENABLE_BT_DEVICE);
            } else {
                _discover(second);
            }
        } else {
            getBluetoothDeviceResult.notifySuccess(getResult("1", "请检查蓝牙是否可用",null));
            getBluetoothDeviceResult=null;
        }

    }
    @ReactMethod
    public void isConnect(final String address,Promise promise){
        isConnectResult=new ResultCollector(promise,false);
        final zpBluetoothPrinter printer = new zpBluetoothPrinter(getCurrentActivity());
        new AsyncTask(){

            @Override
            protected Object doInBackground(Object[] objects) {
                if (!printer.connect(address)) {
                    isConnectResult.notifySuccess(getResult("1", "连接失败",null));
                }else{
                    isConnectResult.notifySuccess(getResult("0", "连接成功",null));
                }
                return null;
            }
        }.execute();

    }

    @ReactMethod
    public void printBill(String print, String address,Promise promise){
        printBillResult=new ResultCollector(promise,false);
        zpBluetoothPrinter printer=new zpBluetoothPrinter(getCurrentActivity());
        // Two hex characters make one byte, so the array is half the string length and the loop
        // advances two characters at a time.
        byte[] printmsg = new byte[print.length() / 2];
        for (int i = 0; i <= print.length() - 1; i += 2) {
            printmsg[i / 2] = (byte) Integer.parseInt(print.substring(i, i + 2), 16);
        }
        printer.Write(printmsg);
        // The status is requested after the write, and GetStatus then returns the value compared
        // below.
        printer.printerStatus();
        int status = printer.GetStatus();
        if (status == -1) {
            printBillResult.notifySuccess(getResult("1", "打印机状态异常",null));
        }
        if (status == 1) {
            printBillResult.notifySuccess(getResult("1", "打印机缺纸",null));
        }
        if (status == 2) {
            printBillResult.notifySuccess(getResult("1", "打印机开盖",null));
        }
        if (status == 0) {
            printBillResult.notifySuccess(getResult("0", "打印成功",null));
        }
        // The connection is closed after the status is reported, whichever branch answered.
        printer.disconnect();
    }

    /**
     * Starts a discovery limited to second seconds. It clears the list, starts discovery, and
     * posts a task that cancels it; the cancellation ends with ACTION_DISCOVERY_FINISHED, which
     * delivers the result. If discovery is already running, nothing new starts, and the pending
     * promise is answered when that run finishes.
     */
    private void _discover(final int second) {
        if (!mBtAdapter.isDiscovering()) {
            btDeviceList.clear();
            mBtAdapter.startDiscovery();
            // postDelayed takes milliseconds, so second is multiplied by 1000; for example, 8
            // seconds becomes 8000 ms.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (mBtAdapter != null) {
                        mBtAdapter.cancelDiscovery();
                    }
                }
            }, second * 1000);
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                BtDevice btDevice=new BtDevice();
                btDevice.setIdentifier(device.getAddress());
                // A device with no name is listed under its address, so every entry has a
                // displayable name.
                if(TextUtils.isEmpty(device.getName())){
                    btDevice.setName(device.getAddress());
                }else {
                    btDevice.setName(device.getName());
                }
                btDevice.setStatus(0);
                // A device already in the list, as judged by BtDevice's equals, is not added again
                // when it is reported twice.
                if(!btDeviceList.contains(btDevice)){
                    btDeviceList.add(btDevice);
                }

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // The null check answers each scan only once and ignores discovery runs that no
                // getBluetoothDevice call is waiting on.
                if(getBluetoothDeviceResult!=null){
                    getBluetoothDeviceResult.notifySuccess(getResult("0", "",btDeviceList));
                    getBluetoothDeviceResult=null;
                }

            }
        }
    };

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Continues a scan that waited for the enable prompt: acceptance runs _discover with the
        // stored duration, while refusal resolves with code "1".
        switch (requestCode) {
            case REQUEST_ENABLE_BT_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    _discover(second);
                } else {
                    if(getBluetoothDeviceResult!=null){
                        getBluetoothDeviceResult.notifySuccess(getResult("1", "请检查蓝牙是否打开",null));
                        getBluetoothDeviceResult=null;
                    }
                }
                break;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {
        // Stops any running discovery and unregisters the receiver once, clearing the flag so a
        // later scan registers it again.
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }
        if (mReceiverTag) {
            mReceiverTag = false;
            this.getCurrentActivity().unregisterReceiver(mReceiver);
        }
    }
    /**
     * Builds the map returned to JavaScript. Code "0" marks success and "1" failure. When data is
     * present, it is stored as a Gson JSON string rather than a nested map, so the caller receives
     * text to parse.
     */
    private WritableMap getResult(String code, String msg, Object data){
        WritableMap result= new WritableNativeMap();
        result.putString("code",code);
        result.putString("msg",msg);
        if(data!=null){
            Gson gson=new Gson();
            result.putString("data",gson.toJson(data));
        }
        return result;
    }

}
