package com.renvivex.zly.NativeModule;

import static org.robolectric.Shadows.shadowOf;

import com.facebook.react.bridge.ReadableArray;

import org.junit.Test;

// The start: runs each job once; Host prints what it resolves.
public class HostExample extends Host {
    @Test
    public void run() throws Exception {
        System.out.println("modules: " + modules.keySet());
        scanDevices();
        connect();
        printBill(0);
        System.out.println("the printer got " + java.util.Arrays.toString(shadowOf(printer()).getOutputStreamSink().readNBytes(5)));
        System.out.println("preview shows " + preview((ReadableArray) pick().getNow(null)) + " images");
        scan("https://example.com/order/42");
    }
}
