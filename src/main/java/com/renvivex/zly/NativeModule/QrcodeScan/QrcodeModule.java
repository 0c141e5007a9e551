/*
 * Exposes QR code scanning to JavaScript as CBSQrcodeScan. scan stores a ResultCollector and
 * launches ScanActivity. onActivityResult takes the "result" string extra from that activity and
 * resolves the stored promise with a map holding it.
 */
package com.renvivex.zly.NativeModule.QrcodeScan;

import android.app.Activity;
import android.content.Intent;

import com.renvivex.zly.NativeModule.ResultCollector;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

class QrcodeModule extends ReactContextBaseJavaModule implements ActivityEventListener{
    private ResultCollector resultCollector;
    /**
     * Request code that separates this module's scan from other activity results delivered to
     * every registered listener.
     */
    private static final int REQUEST_QRCODE= 0x0100;
    QrcodeModule(ReactApplicationContext reactContext){
        super(reactContext);
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return "CBSQrcodeScan";
    }
    @ReactMethod()
    public void scan(final Promise promise){
        // A new scan replaces the stored collector, so only the latest scan's promise receives the
        // answer.
        resultCollector=new ResultCollector(promise,false);
        Activity activity=this.getCurrentActivity();
        Intent intent= new Intent(activity,ScanActivity.class);
        activity.startActivityForResult(intent,REQUEST_QRCODE);
    }

    @ReactMethod()
    public void startCapture(final Promise promise){
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Cancelled scans and results for other request codes pass through without touching
        // resultCollector.
        if(requestCode== REQUEST_QRCODE&&resultCode== Activity.RESULT_OK){
            String result=data.getStringExtra("result");
            resultCollector.notifySuccess(getResult(result));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }
    /**
     * Wraps the scanned text under the key "result" for JavaScript.
     */
    private WritableMap getResult(String result){
        WritableMap writableMap= new WritableNativeMap();
        writableMap.putString("result",result);
        return writableMap;
    }
}
