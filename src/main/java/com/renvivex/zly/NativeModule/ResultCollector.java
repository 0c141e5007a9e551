package com.renvivex.zly.NativeModule;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;

// Resolves with the first map, or with an array of the maps once the wait count has come.
public class ResultCollector {
    private final Promise promise;
    private final boolean isArray;
    private final WritableNativeArray results = new WritableNativeArray();
    private int waitCount;

    public ResultCollector(Promise promise, boolean isArray) {
        this.promise = promise;
        this.isArray = isArray;
    }

    public void setWaitCount(int waitCount) {
        this.waitCount = waitCount;
    }

    public void notifySuccess(WritableMap result) {
        if (!isArray) {
            promise.resolve(result);
            return;
        }
        results.pushMap(result);
        if (results.size() == waitCount) {
            promise.resolve(results);
        }
    }
}
