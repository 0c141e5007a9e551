package com.renvivex.zly.NativeModule.BlueToothPrint;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.renvivex.zly.NativeModule.ModulePackage;

public class PrintPackage extends ModulePackage {
    @Override
    protected NativeModule createModule(ReactApplicationContext reactContext) {
        return new PrintModule(reactContext);
    }
}
