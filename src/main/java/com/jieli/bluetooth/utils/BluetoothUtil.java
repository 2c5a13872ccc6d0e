/*
 * Wraps the default BluetoothAdapter, the BluetoothManager service and a device's reported UUIDs
 * in static checks that return null, false or an empty list instead of throwing when Bluetooth or
 * input is missing. Calls that read a device name or the bonded or connected lists first ask
 * CommonUtil for the connect permission, so they depend on the context stored there.
 * getDeviceProtocol decides the link from the device type with the config as fallback, and
 * isUseBle reads its result. isBleConnected walks getConnectedBleDeviceList and matches entries
 * with deviceEquals.
 */
package com.jieli.bluetooth.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.bluetooth.model.ConnectConfig;
import app.bluetooth.uuid.BleUuids;

/**
 * Bluetooth helpers of the RCSP library: adapter state, device lookups and comparisons, profile
 * checks and the choice of link (BLE or SPP) for a device.
 */
public final class BluetoothUtil {
    /** BLE MTU bounds: the ATT default payload and the largest ATT MTU less its 3-byte header. */
    private static final int MIN_BLE_MTU = 20;
    private static final int MAX_BLE_MTU = 509;

    private BluetoothUtil() {
    }

    public static String printBtDeviceInfo(BluetoothDevice device) {
        if (device == null) return "null";
        // Before asking for the name, this checks the permission against the stored main context.
        // If no context was stored or the permission is denied, it prints "null" as the name and
        // never calls getName.
        String name = CommonUtil.checkHasConnectPermission(CommonUtil.getMainContext()) ? device.getName() : null;
        return "name : " + name + ", address : " + device.getAddress();
    }

    public static boolean deviceEquals(BluetoothDevice a, BluetoothDevice b) {
        // Compares by MAC address, not by object identity, so two instances for the same remote
        // device are equal. A null on either side gives false, even when both are null.
        return a != null && b != null && a.getAddress().equals(b.getAddress());
    }

    public static BluetoothDevice getRemoteDevice(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // checkBluetoothAddress rejects null and malformed strings, which adapter.getRemoteDevice
        // would otherwise answer with an IllegalArgumentException.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) return null;
        return adapter.getRemoteDevice(address);
    }

    public static boolean isBluetoothEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean hasBle(Context context) {
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /** 0 = BLE, 1 = SPP: by the device's type, else by the configured default. */
    public static int getDeviceProtocol(ConnectConfig config, BluetoothDevice device) {
        if (device != null) {
            // DEVICE_TYPE_DUAL and DEVICE_TYPE_UNKNOWN match neither branch and fall through to
            // the configured default.
            int type = device.getType();
            if (type == BluetoothDevice.DEVICE_TYPE_LE) return 0;
            if (type == BluetoothDevice.DEVICE_TYPE_CLASSIC) return 1;
        }
        // With no device and no config the result is 0, so BLE is the default.
        return config == null ? 0 : config.defaultProtocol;
    }

    public static boolean isUseBle(ConnectConfig config, BluetoothDevice device) {
        return getDeviceProtocol(config, device) == 0;
    }

    public static boolean deviceHasProfile(BluetoothDevice device, UUID uuid) {
        if (device == null || uuid == null) return false;
        // getUuids gives the UUIDs cached from the last service discovery and can be null when
        // none were fetched.
        ParcelUuid[] uuids = device.getUuids();
        if (uuids == null) return false;
        for (ParcelUuid parcelUuid : uuids) {
            if (uuid.equals(parcelUuid.getUuid())) return true;
        }
        return false;
    }

    public static boolean deviceHasA2dp(BluetoothDevice device) {
        return deviceHasProfile(device, BleUuids.SERVICE_110B);
    }

    public static int formatBleMtu(int mtu) {
        // Clamps into 20..509: 10 becomes 20, 185 stays 185, and 600 becomes 509.
        return Math.max(MIN_BLE_MTU, Math.min(MAX_BLE_MTU, mtu));
    }

    public static List<BluetoothDevice> getPairedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        List<BluetoothDevice> list = new ArrayList<>();
        // Without a stored main context or the permission, an empty list comes back rather than
        // null.
        if (adapter != null && CommonUtil.checkHasConnectPermission(CommonUtil.getMainContext())
                && adapter.getBondedDevices() != null) {
            list.addAll(adapter.getBondedDevices());
        }
        return list;
    }

    public static List<BluetoothDevice> getConnectedBleDeviceList(Context context) {
        BluetoothManager manager = context == null ? null : (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null || !CommonUtil.checkHasConnectPermission(context)) return new ArrayList<>();
        // The result is a new list, so callers may change it without touching the manager's
        // result.
        return new ArrayList<>(manager.getConnectedDevices(BluetoothProfile.GATT));
    }

    public static boolean isBleConnected(Context context, BluetoothDevice device) {
        for (BluetoothDevice connected : getConnectedBleDeviceList(context)) {
            if (deviceEquals(connected, device)) return true;
        }
        return false;
    }

    /** Clears the GATT service cache through the hidden BluetoothGatt.refresh(). */
    public static boolean refreshBleDeviceCache(BluetoothGatt gatt) {
        if (gatt == null) return false;
        try {
            // refresh is looked up by reflection; if it is missing or throws, a warning is logged
            // and false is returned.
            Method refresh = gatt.getClass().getMethod("refresh");
            return Boolean.TRUE.equals(refresh.invoke(gatt));
        } catch (Exception e) {
            JL_Log.w("BluetoothUtil", "refreshBleDeviceCache : " + e);
            return false;
        }
    }
}
