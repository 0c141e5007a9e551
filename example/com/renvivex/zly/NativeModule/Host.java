package com.renvivex.zly.NativeModule;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renvivex.zly.NativeModule.BlueToothPrint.PrintPackage;
import com.renvivex.zly.NativeModule.ImagePicker.PickerPackage;
import com.renvivex.zly.NativeModule.QrcodeScan.QrcodePackage;
import com.renvivex.zly.NativeModule.QrcodeScan.ScanActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

// React Native's part, on Robolectric: a job's future gets what its promise resolves.
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
    static final String PRINTER = "66:55:44:33:22:11";
    final Map<String, NativeModule> modules = new HashMap<>();
    Activity activity;
    ReactApplicationContext reactContext;
    BluetoothAdapter adapter;
    ScanActivity scanner;

    @Before
    public void startHost() {
        activity = Robolectric.setupActivity(Activity.class);
        reactContext = new ReactApplicationContext(activity);
        for (ReactPackage reactPackage : Arrays.asList(new PrintPackage(), new PickerPackage(), new QrcodePackage())) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                modules.put(module.getName(), module);
            }
        }
        reactContext.onHostResume(activity);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setAddress("00:11:22:33:44:55");
        shadowOf(adapter).setEnabled(true);
    }

    CompletableFuture<Object> call(String module, String method, Object... args) throws Exception {
        CompletableFuture<Object> resolved = new CompletableFuture<>();
        for (Method m : modules.get(module).getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(ReactMethod.class)) {
                Object[] all = Arrays.copyOf(args, m.getParameterCount());
                if (all.length > args.length) {
                    all[args.length] = new PromiseImpl(values -> resolved.complete(values[0]), null);
                    resolved.thenAccept(value -> System.out.println(module + "." + method + Arrays.toString(args) + " -> " + value));
                }
                m.setAccessible(true);
                m.invoke(modules.get(module), all);
            }
        }
        return resolved;
    }

    void answer(int resultCode, Intent data) {
        int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        reactContext.onActivityResult(activity, requestCode, resultCode, data);
    }

    private void broadcast(Intent intent) {
        activity.sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();
    }

    CompletableFuture<Object> scanDevices() throws Exception {
        CompletableFuture<Object> devices = call("CBSPrinter", "getBluetoothDevice", 2);
        for (String address : new String[]{PRINTER, "AA:BB:CC:DD:EE:FF", PRINTER}) {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            shadowOf(device).setName(address.equals(PRINTER) ? "Printer" : null);
            broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        return devices;
    }

    // Robolectric gives every RFCOMM connection this one socket.
    BluetoothSocket printer() throws Exception {
        return adapter.getRemoteDevice(PRINTER).createRfcommSocketToServiceRecord(null);
    }

    Object connect() throws Exception {
        return call("CBSPrinter", "isConnect", PRINTER).get(5, TimeUnit.SECONDS);
    }

    // The printer answers the status request with the given byte.
    Object printBill(int status) throws Exception {
        shadowOf(printer()).getInputStreamFeeder().write(status);
        return call("CBSPrinter", "printBill", "1B40", PRINTER).getNow(null);
    }

    CompletableFuture<Object> pick() throws Exception {
        CompletableFuture<Object> picked = call("CBSImagePicker", "startPicker", 2);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, png);
        Uri image = Uri.parse("content://media/1");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(image, () -> new ByteArrayInputStream(png.toByteArray()));
        Intent data = new Intent();
        data.setClipData(ClipData.newRawUri(null, image));
        data.getClipData().addItem(new ClipData.Item(image));
        answer(Activity.RESULT_OK, data);
        return picked;
    }

    // How many images the preview dialog shows.
    int preview(ReadableArray picked) throws Exception {
        JavaOnlyArray paths = new JavaOnlyArray();
        for (int i = 0; i < picked.size(); i++) {
            paths.pushString(picked.getMap(i).getString("path"));
        }
        call("CBSImagePicker", "preview", paths);
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildCount();
    }

    // Shows the scanner a frame with the text as a QR code (none for null), then takes its result.
    CompletableFuture<Object> scan(String text) throws Exception {
        CompletableFuture<Object> scanned = call("CBSQrcodeScan", "scan");
        shadowOf(activity.getApplication()).grantPermissions("android.permission.CAMERA");
        scanner = Robolectric.buildActivity(ScanActivity.class, shadowOf(activity).peekNextStartedActivity()).setup().get();
        SurfaceView surface = ReflectionHelpers.getField(scanner, "surfaceView");
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        byte[] frame = new byte[640 * 480 * 3 / 2];
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            for (int i = 0; i < 400 * 400; i++) {
                frame[i / 400 * 640 + i % 400] = (byte) (code.get(i % 400, i / 400) ? 0 : 255);
            }
        }
        shadowOf(ReflectionHelpers.<android.hardware.Camera>getField(scanner, "camera")).invokePreviewCallback(frame);
        answer(shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return scanned;
    }
}
