package com.renvivex.zly.NativeModule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public class ModulesTest extends Host {
    private static void assertAnswer(String code, String msg, Object resolved) {
        assertEquals(Map.of("code", code, "msg", msg), ((ReadableMap) resolved).toHashMap());
    }

    @Test
    public void packagesGiveTheThreeModules() {
        assertEquals(Set.of("CBSPrinter", "CBSImagePicker", "CBSQrcodeScan"), modules.keySet());
    }

    @Test
    public void scanListsEachDeviceOnce() throws Exception {
        assertEquals(Map.of("code", "0", "msg", "", "data", "[{\"identifier\":\"66:55:44:33:22:11\",\"name\":\"Printer\","
                + "\"status\":0},{\"identifier\":\"AA:BB:CC:DD:EE:FF\",\"name\":\"AA:BB:CC:DD:EE:FF\",\"status\":0}]"),
                ((ReadableMap) scanDevices().getNow(null)).toHashMap());
        assertFalse(adapter.isDiscovering());
    }

    @Test
    public void bluetoothOffAsksToEnableItAndNoAdapterFails() throws Exception {
        shadowOf(adapter).setEnabled(false);
        CompletableFuture<Object> declined = call("CBSPrinter", "getBluetoothDevice", 1);
        answer(Activity.RESULT_CANCELED, null);
        assertAnswer("1", "请检查蓝牙是否打开", declined.getNow(null));
        call("CBSPrinter", "getBluetoothDevice", 1);
        answer(Activity.RESULT_OK, null);
        assertTrue(adapter.isDiscovering());
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertAnswer("1", "请检查蓝牙是否可用", call("CBSPrinter", "getBluetoothDevice", 1).getNow(null));
    }

    @Test
    public void isConnectTellsWhetherThePrinterConnects() throws Exception {
        assertAnswer("0", "连接成功", connect());
        printer().close();
        assertAnswer("1", "连接失败", connect());
    }

    @Test
    public void printBillSendsTheBytes() throws Exception {
        connect();
        assertAnswer("0", "打印成功", printBill(0));
        assertArrayEquals(new byte[]{0x1B, 0x40}, shadowOf(printer()).getOutputStreamSink().readNBytes(2));
    }

    @Test
    public void printBillTellsThePrinterStatus() throws Exception {
        connect();
        assertAnswer("1", "打印机缺纸", printBill(0x20));
        ShadowBluetoothDevice.reset();
        connect();
        assertAnswer("1", "打印机开盖", printBill(0x04));
        assertAnswer("1", "打印机状态异常", printBill(0));
    }

    @Test
    public void startPickerResolvesAFileForEachImage() throws Exception {
        ReadableArray picked = (ReadableArray) pick().getNow(null);
        assertTrue(picked.size() == 2 && new File(picked.getMap(1).getString("path").substring(5)).length() > 0);
    }

    @Test
    public void previewShowsEachImage() throws Exception {
        assertEquals(2, preview((ReadableArray) pick().getNow(null)));
    }

    @Test
    public void cancelledPickAndEmptyPreviewShowNothing() throws Exception {
        CompletableFuture<Object> picked = call("CBSImagePicker", "startPicker", 2);
        answer(Activity.RESULT_CANCELED, null);
        assertFalse(picked.isDone());
        call("CBSImagePicker", "preview", new JavaOnlyArray());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void scanResolvesTheQrCodeText() throws Exception {
        assertEquals(Map.of("result", "order 42"), ((ReadableMap) scan("order 42").getNow(null)).toHashMap());
    }

    @Test
    public void frameWithoutCodeKeepsScanningAndCancelResolvesNothing() throws Exception {
        CompletableFuture<Object> scanned = scan(null);
        assertFalse(scanner.isFinishing() || scanned.isDone());
    }
}
