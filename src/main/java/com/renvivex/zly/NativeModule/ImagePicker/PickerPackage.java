package com.renvivex.zly.NativeModule.ImagePicker;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.renvivex.zly.NativeModule.ModulePackage;

public class PickerPackage extends ModulePackage {
    @Override
    protected NativeModule createModule(ReactApplicationContext reactContext) {
        return new PickerModule(reactContext);
    }
}
