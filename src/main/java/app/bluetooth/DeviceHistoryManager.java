/*
 * Keeps a history of Bluetooth devices and a two-way address mapping, both stored in shared
 * preferences. The history is read once in the constructor from the "history_ble_device" key, kept
 * in historyList, and rewritten through saveHistory after each change. The mapping stores each
 * address as a key whose value is its paired address. isSameAddress consults that mapping, so
 * lookups and the deduplication in addHistoryDevice treat two paired addresses as one device. A
 * constructor call must set the context before getInstance is used, or getInstance throws.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;
import com.jieli.bluetooth.bean.history.HistoryBtDeviceList;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.bluetooth.utils.PreferencesHelper;

import response.ChipInfo;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public final class DeviceHistoryManager implements m8.g_2 {
    public final ChannelHandler deviceStore;
    public volatile HistoryBtDeviceList historyList;
    /**
     * getDeviceType reads these per-address types only when no history entry matches, and
     * saveDeviceInfo drops an address once it is recorded in the history.
     */
    public final ConcurrentHashMap deviceTypes = new ConcurrentHashMap();
    /**
     * It is static so the static preference helpers can reach it. The constructor sets it, and
     * getInstance requires it.
     */
    public static Context appContext;
    public static volatile DeviceHistoryManager instance;

    public DeviceHistoryManager(Context context) {
        appContext = CommonUtil.checkNotNull(context);
        // If the stored history is missing or cannot be parsed, historyList stays null.
        // getHistoryList treats that as empty, and addHistoryDevice replaces it with a new list.
        String strValue = PreferencesHelper.getSharedPreferences(appContext).getString("history_ble_device", "");
        HistoryBtDeviceList list = null;
        if (!TextUtils.isEmpty(strValue)) {
            try {
                list = new GsonBuilder().create()
                        .fromJson(strValue, HistoryBtDeviceList.class);
            } catch (Exception e) {
                e.printStackTrace();
                list = null;
            }
        }
        historyList = list;
        deviceStore = ChannelHandler.getInstance();
        m8.g_2.INSTANCE.set(this);
    }

    @Override
    public HistoryBluetoothDevice a(BluetoothDevice device) {
        return findHistoryDevice(device);
    }

    @Override
    public void l(HistoryBluetoothDevice device) {
        addHistoryDevice(device);
    }

    public static String getStringPref(String key) {
        return PreferencesHelper.getSharedPreferences(appContext).getString(key, "");
    }

    /** The address stored for the other side (BLE or EDR) of the device with this address. */
    public static String getMappedAddress(String address) {
        return getStringPref(address);
    }

    public static DeviceHistoryManager getInstance() {
        if (instance != null) {
            return instance;
        }
        // Double-checked locking over the volatile instance means that concurrent first callers
        // build only one manager.
        synchronized (DeviceHistoryManager.class) {
            if (instance == null) {
                if (appContext == null) {
                    throw new NullPointerException("You must call init method at first.");
                }
                instance = new DeviceHistoryManager(appContext);
            }
            return instance;
        }
    }

    public static boolean isSameDevice(BluetoothDevice device, BluetoothDevice other) {
        return device != null && other != null && isSameAddress(device.getAddress(), other.getAddress());
    }

    // Two addresses match directly or through the stored address mapping of either side.
    public static boolean isSameAddress(String addrA, String addrB) {
        // Example: if the preferences map A to B, then isSameAddress(A, B) is true through
        // mappedA. Two addresses that both map to the same third address also match. A stored
        // mapping counts only when it is itself a valid address.
        if (BluetoothAdapter.checkBluetoothAddress(addrA) && BluetoothAdapter.checkBluetoothAddress(addrB)) {
            if (addrA.equals(addrB)) {
                return true;
            } else {
                String mappedA = getStringPref(addrA);
                String mappedB = getStringPref(addrB);
                if ((!BluetoothAdapter.checkBluetoothAddress(mappedA)
                                || !mappedA.equals(addrB) && !mappedA.equals(mappedB))
                        && (!BluetoothAdapter.checkBluetoothAddress(mappedB)
                                || !mappedB.equals(addrA) && !mappedB.equals(mappedA))) {
                    return false;
                } else {
                    return true;
                }
            }
        } else {
            return false;
        }
    }

    public static void saveHistory(HistoryBtDeviceList l) {
        if (l != null) {
            // Copies the entries into a fresh holder before taking its string form, and stores
            // that string only when it is non-empty.
            HistoryBtDeviceList list = new HistoryBtDeviceList();
            list.setList(new ArrayList<>(l.getList()));
            String json = list.toString();
            if (!TextUtils.isEmpty(json)) {
                PreferencesHelper.putStringValue(appContext, "history_ble_device", json);
            }
        }
    }

    public final HistoryBluetoothDevice findHistoryDevice(BluetoothDevice device) {
        return device == null ? null : this.findHistoryDeviceByAddress(device.getAddress());
    }

    public final HistoryBluetoothDevice findHistoryDeviceByAddress(String address) {
        HistoryBluetoothDevice found;
        if (BluetoothAdapter.checkBluetoothAddress(address)) {
            found = null;
            // Scans a copy of the history, and the first entry that matches directly or through
            // the mapping wins.
            ArrayList list = this.getHistoryList();
            int index = 0;

            for(int size = list.size(); index < size; ++index) {
                HistoryBluetoothDevice device = (HistoryBluetoothDevice)list.get(index);
                if (device != null && isSameAddress(device.getAddress(), address)) {
                    found = device;
                    break;
                }
            }

            return found;
        } else {
            found = null;
            return found;
        }
    }

    public final int getDeviceType(String address) {
        if (BluetoothAdapter.checkBluetoothAddress(address)) {
            HistoryBluetoothDevice device = this.findHistoryDeviceByAddress(address);
            if (device != null) {
                return device.getType();
            }

            // Fallback for devices not yet in the history.
            Integer type = (Integer)this.deviceTypes.get(address);
            if (type != null) {
                return type;
            }
        }

        return -1;
    }

    public final ArrayList getHistoryList() {
        // This is a shallow copy: the ArrayList is new, but its entries are the same objects that
        // historyList holds. Setters on a returned entry therefore change the stored history.
        return this.historyList != null && this.historyList.getList() != null ? new ArrayList(this.historyList.getList()) : new ArrayList();
    }

    @Override
    public final void finalize() throws Throwable {
        this.historyList = null;
        this.deviceTypes.clear();
        appContext = null;
        instance = null;
        super.finalize();
    }

    /**
     * Code 0 means an invalid address, and nothing is stored. Code 1 means a new or unchanged
     * pairing. Code 2 means breAddr was paired with a different BLE address, which label then
     * carries.
     */
    public final AddrResult mapDeviceAddress(String bleAddr, String breAddr) {
        AddrResult result = new AddrResult(0);
        result.code = 0;
        if (BluetoothAdapter.checkBluetoothAddress(bleAddr) && BluetoothAdapter.checkBluetoothAddress(breAddr)) {
            String cachedBleAddr = getStringPref(breAddr);
            JL_Log.i("g", "-putDeviceAddr- mCacheBleAddr : " + cachedBleAddr + " , bleAddr : " + bleAddr + ", breAddr : " + breAddr);
            // Example: B was paired with A1 and now arrives with A2. The history entry at A1 is
            // renamed A2 and saved, and the A1 key is removed. Below, both A2 to B and B to A2 are
            // written, giving code 2 and label A1.
            if (BluetoothAdapter.checkBluetoothAddress(cachedBleAddr) && !cachedBleAddr.equals(bleAddr)) {
                result.code = 2;
                result.label = cachedBleAddr;
                ArrayList list = this.getHistoryList();
                if (!TextUtils.isEmpty(cachedBleAddr) && !TextUtils.isEmpty(bleAddr)) {
                    int index = 0;

                    for(int size = list.size(); index < size; ++index) {
                        HistoryBluetoothDevice device = (HistoryBluetoothDevice)list.get(index);
                        if (device != null && cachedBleAddr.equals(device.getAddress())) {
                            // The entry is shared with historyList, so saving historyList persists
                            // the new address.
                            device.setAddress(bleAddr);
                            saveHistory(this.historyList);
                            break;
                        }
                    }
                }

                PreferencesHelper.remove(appContext, cachedBleAddr);
            } else {
                result.code = 1;
            }

            // The mapping is written in both directions so getMappedAddress works from either
            // side.
            PreferencesHelper.putStringValue(appContext, bleAddr, breAddr);
            PreferencesHelper.putStringValue(appContext, breAddr, bleAddr);
        }

        JL_Log.d("g", "-putDeviceAddr- result : " + result);
        return result;
    }

    public final void removeMappedAddress(String address) {
        if (BluetoothAdapter.checkBluetoothAddress(address)) {
            // Clears the paired address first, from both the device store and preferences, then
            // the given address itself. The history list is left unchanged.
            String mapped = getStringPref(address);
            if (BluetoothAdapter.checkBluetoothAddress(mapped)) {
                this.deviceStore.removeDevice(mapped);
                PreferencesHelper.remove(appContext, mapped);
            }

            JL_Log.d("g", "removeDeviceAddr :: addr : " + address + ", mapped : " + mapped);
            this.deviceStore.removeDevice(address);
            PreferencesHelper.remove(appContext, address);
        }
    }

    public final void saveDeviceInfo(BluetoothDevice device, int type) {
        if (device != null) {
            HistoryBluetoothDevice historyDevice = this.findHistoryDevice(device);
            if (historyDevice == null) {
                historyDevice = new HistoryBluetoothDevice();
            }

            // Without connect permission, the name is stored as "Device" instead of being read
            // from the device.
            historyDevice.setName(CommonUtil.checkHasConnectPermission(appContext) ? device.getName() : "Device")
                    .setType(type)
                    .setAddress(device.getAddress());
            ChipInfo chipInfo = this.deviceStore.getDeviceConfig(device);
            if (chipInfo != null) {
                historyDevice.setChipType(chipInfo.chipType).setVid(chipInfo.vid).setPid(chipInfo.pid).setUid(chipInfo.uid);
            }

            // Once the device is in the history, its type is read from there, so the fallback
            // entry is dropped.
            this.deviceTypes.remove(device.getAddress());
            // A matching entry is removed and re-added at the end, so the list stays ordered from
            // oldest to newest.
            this.addHistoryDevice(historyDevice);
        }
    }

    public final void addHistoryDevice(HistoryBluetoothDevice device) {
        if (this.historyList == null) {
            this.historyList = new HistoryBtDeviceList();
            ArrayList newList = new ArrayList();
            newList.add(device);
            this.historyList.setList(newList);
        } else {
            // Works on a copy and swaps it in at the end with setList.
            ArrayList list = this.getHistoryList();
            String address = device.getAddress();
            int foundIndex = -1;
            if (list.size() > 0 && BluetoothAdapter.checkBluetoothAddress(address)) {
                for(int index = 0; index < list.size(); ++index) {
                    HistoryBluetoothDevice existing = (HistoryBluetoothDevice)list.get(index);
                    if (existing != null && isSameAddress(address, existing.getAddress())) {
                        foundIndex = index;
                        break;
                    }
                }
            }

            // Example: with 10 entries and a new address, the first (oldest) element is dropped
            // before appending, so the size stays 10.
            if (foundIndex == -1) {
                // History keeps at most 10 devices.
                if (list.size() >= 10) {
                    list.remove(0);
                }
            } else {
                HistoryBluetoothDevice removed = (HistoryBluetoothDevice)list.remove(foundIndex);
                if (removed != null) {
                    // Left and right location data from the old entry carry over to the
                    // replacement.
                    device.updateLeftDevGpsInfo(removed.getLeftDevLatitude(), removed.getLeftDevLongitude(), removed.getLeftDevUpdateTime());
                    device.updateRightDevGpsInfo(removed.getRightDevLatitude(), removed.getRightDevLongitude(), removed.getRightDevUpdateTime());
                }
            }

            list.add(device);
            this.historyList.setList(new ArrayList<>(list));
        }

        saveHistory(this.historyList);
    }

    /**
     * Replaces the whole history with a copy of list, creating the holder if none was loaded, and
     * persists it without applying the 10-device cap.
     */
    public final void saveHistoryList(ArrayList list) {
        if (this.historyList == null) {
            this.historyList = new HistoryBtDeviceList();
        }

        this.historyList.setList(new ArrayList<>(list));
        saveHistory(this.historyList);
    }

    public final void updateDeviceIds(BluetoothDevice device, int vid, int uid, int pid) {
        HistoryBluetoothDevice historyDevice = this.findHistoryDevice(device);
        // Stores the ids when any of vid, uid or pid differs from the stored values.
        if (historyDevice != null && (vid != historyDevice.getVid() || uid != historyDevice.getUid() || pid != historyDevice.getPid())) {
            historyDevice.setVid(vid).setUid(uid).setPid(pid);
            // Saving getHistoryList persists the change because the modified entry is shared with
            // the stored list.
            this.saveHistoryList(this.getHistoryList());
        }

    }

    /**
     * A device not yet in the history is added through saveDeviceInfo, where address is not used.
     * Otherwise, only a changed type or a valid new address triggers a save.
     */
    public final void saveDeviceMapping(BluetoothDevice device, int type, String address) {
        HistoryBluetoothDevice historyDevice = this.findHistoryDevice(device);
        if (historyDevice == null) {
            this.saveDeviceInfo(device, type);
        } else {
            boolean changed = false;
            int oldType = historyDevice.getType();
            if (type != oldType) {
                historyDevice.setType(type);
                changed = true;
            }

            if (BluetoothAdapter.checkBluetoothAddress(address) && !address.equals(historyDevice.getAddress())) {
                historyDevice.setAddress(address);
                changed = true;
            }

            if (changed) {
                this.saveHistoryList(this.getHistoryList());
            }
        }
    }
}
