/*
 * Exposes an image picker to JavaScript as CBSImagePicker, handing picking and previewing to
 * ImageModule. startPicker stores a ResultCollector and opens the picker with a selection limit
 * and a camera option. Picked paths come back through onActivityResult, where the collector is
 * given the expected count and then one map per path holding a file URI.
 */
package com.renvivex.zly.NativeModule.ImagePicker;

import android.app.Activity;
import android.content.Intent;

import com.renvivex.zly.NativeModule.ResultCollector;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.nat.media_image.ImageModule;
import com.nat.media_image.ModuleResultListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class PickerModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    private ResultCollector resultCollector;
    PickerModule(ReactApplicationContext reactContext){
        super(reactContext);
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return "CBSImagePicker";
    }

    @ReactMethod()
    public void startPicker(int getPicNum,final Promise promise){
        // Replaces any earlier pending pick, so onActivityResult reports to whichever collector
        // was stored last.
        resultCollector=new ResultCollector(promise,true);
        HashMap<String, Object> params = new HashMap<>();
        // getPicNum is passed as the picker's limit.
        params.put("limit", getPicNum);
        params.put("showCamera", true);
        ImageModule.getInstance(getCurrentActivity())
                .pick(getCurrentActivity(), params);
    }

    @ReactMethod()
    public void startCapture(final Promise promise){
    }
    @ReactMethod()
    public void preview(ReadableArray array){
        // An empty array is ignored; otherwise each element is converted with toString before
        // ImageModule.preview is called.
        if(array.size()>0){
            String[] strings=new String[array.size()];
            ArrayList<Object> arrayList=array.toArrayList();
            for (int i = 0; i<=arrayList.size()-1; i++) {
                strings[i]=arrayList.get(i).toString();
            }
            ImageModule.getInstance(getCurrentActivity()).preview(strings, new HashMap<String, Object>(), new ModuleResultListener() {
                @Override
                public void onResult(Object container) {

                }
            });

        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every activity result is passed to onPickActivityResult; a non-null container is read as
        // a HashMap whose "paths" entry is a List of file paths.
        Object container = ImageModule.getInstance(getCurrentActivity())
                .onPickActivityResult(requestCode, resultCode, data);
        if(container!=null){
            List<String> results=(List<String>)(((HashMap<String,Object>)container).get("paths"));
            // The count is set before any notifySuccess call, and exactly one notification follows
            // per path.
            resultCollector.setWaitCount(results.size());
            for (String result:results) {
                File file = new File(result);
                // Each path is turned into a file URI; for example, /sdcard/a.jpg becomes
                // file:/sdcard/a.jpg.
                resultCollector.notifySuccess(getImage(file.toURI().toString()));
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    private WritableMap getImage(String path){
        WritableMap result= new WritableNativeMap();
        result.putString("path",path);
        return result;
    }
}
