/*
 * Serves several unrelated callback and factory interfaces from one class, with the fixed int type
 * choosing each method's behavior. construct() builds an empty collection, dispatch() picks which
 * OtaCallback method fires, a() forwards a storage result to one of two handler types, and then()
 * wraps a mapped ResultRequest in a completed Task. The static helpers stand apart: one returns
 * the consumed WindowInsets constant and one logs a BLE write. The PlayerController constructor
 * ignores its argument and sets type 19.
 */
package app.bridge;

import android.bluetooth.BluetoothDevice;
import android.view.WindowInsets;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.b0_2;
import com.google.firebase.storage.j0_2;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.internal.ObjectConstructor;
import com.jieli.audio.media_player.d_2;
import com.jieli.audio.media_player.PlayerController;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.JL_Log;

import control.EventDispatcher;

import event.Listener;

import io.flutter.plugins.firebase.storage.r_2;
import io.flutter.plugins.firebase.storage.s_2;


import results.ResultMapper;
import results.ResultRequest;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.UUID;

public final class MultiTypeAdapter implements j0_2, ObjectConstructor, d_2, EventDispatcher, SuccessContinuation, Listener {
    public final int type;

    public MultiTypeAdapter(PlayerController player) {
        this.type = 19;
    }

    public MultiTypeAdapter(int type) {
        this.type = type;
    }

    public static WindowInsets getConsumedInsets() {
        return WindowInsets.CONSUMED;
    }

    public static void logWriteDataToBle(BluetoothDevice device, UUID service, UUID characteristic, boolean result, byte[] data) {
        Locale.getDefault();
        String deviceInfo = BluetoothUtil.printBtDeviceInfo(device);
        String dataHex = CHexConver.byte2HexStr(data);
        // Logs under the tag Bluetooth_Rcsp with the device description, both UUIDs, the payload
        // as a hex string and the write result.
        JL_Log.d("Bluetooth_Rcsp",
                "-writeDataToBLEDevice- device : " + deviceInfo + ", serviceUUID:[" + service + "], characteristicUUID:["
                + characteristic + "], data:" + dataHex + ", result:" + result);
    }

    @Override
    public void a(Object request, Object result) {
        switch (this.type){
            // Only type 5 treats the request as r_2. Every other type, 19 included, casts it to
            // s_2, so a request of the wrong class fails with ClassCastException.
            case 5 : {
                r_2 handler = (r_2) request;
                handler.a((b0_2) result);
                break;
            }
            default : {
                s_2 handler = (s_2) request;
                handler.a((b0_2) result);
                break;
            }
        }
    }

    @Override
    public void b() {
        switch (this.type){
            case 16 : {
                throw null;
            }
            case 17 : {
                throw null;
            }
            case 18 : {
                throw null;
            }
            default : {
                throw null;
            }
        }
    }

    @Override
    public Object construct() {
        // Types 7 through 14 each map to one collection; for example, 9 yields a TreeMap ordered
        // by natural key order. Any other type, 19 included, falls through to LinkedTreeMap.
        switch (type){
            case 9 : {
                return new TreeMap();
            }
            case 14 : {
                return new ArrayList();
            }
            case 8 : {
                return new ConcurrentHashMap();
            }
            case 13 : {
                return new LinkedHashSet();
            }
            case 10 : {
                return new LinkedHashMap();
            }
            case 7 : {
                return new ConcurrentSkipListMap();
            }
            case 12 : {
                return new TreeSet();
            }
            case 11 : {
                return new ArrayDeque();
            }
            default : {
                return new LinkedTreeMap();
            }
        }
    }

    @Override
    public void dispatch(Object callback) {
        // Type 20 reports completion and 21 an error. Every other type is treated as a progress
        // update, so an unknown type silently becomes progress.
        switch(this.type){
            case 20 :
                OtaCallback completeCallback = (OtaCallback) callback;
                completeCallback.onComplete();
                break;
            case 21 :
                OtaCallback errorCallback = (OtaCallback) callback;
                errorCallback.onError();
                break;
            default:
                OtaCallback progressCallback = (OtaCallback) callback;
                progressCallback.onProgress();
                break;
        }
    }

    @Override
    public Task then(Object result) {
        // The cast fails with ClassCastException if the previous task's result is not a
        // ResultRequest.
        ResultRequest request = (ResultRequest) result;
        Object mapped = ResultMapper.map(request);
        // Tasks.forResult returns a task that has already succeeded, so the chained work finishes
        // without waiting.
        Task task = Tasks.forResult(mapped);
        return task;
    }
}
