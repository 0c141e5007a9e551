package com.renvivex.zly.NativeModule.QrcodeScan;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.renvivex.zly.NativeModule.ModulePackage;

public class QrcodePackage extends ModulePackage {
    @Override
    protected NativeModule createModule(ReactApplicationContext reactContext) {
        return new QrcodeModule(reactContext);
    }
}
