/*
 * Serves two unrelated roles through four untyped fields. As a GATT event it holds the device,
 * service UUID, characteristic UUID and value bytes, and replays them to a GattCallback or a
 * BluetoothEventListener. As an InstanceFactory the same fields hold QualifiedKeys, and create
 * builds a ScheduledService from a ComponentContainer. The role depends only on what the
 * constructor was given; calling the other role's methods throws ClassCastException.
 */
package dispatch;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

import app.bluetooth.callback.BluetoothEventListener;
import app.bluetooth.callback.GattCallback;
import app.bluetooth.dispatch.Invocation;
import components.InstanceFactory;
import components.QualifiedKey;
import app.executor.FirebaseAppInstance;
import app.dependency.DependencyService;
import registry.ComponentContainer;
import app.service.ScheduledService;

public final class GattReadEvent implements GattEvent, Invocation, InstanceFactory {

    /**
     * These fields are typed Object so one instance can hold either event data or lookup keys.
     * Each method casts them on use.
     */
    public final Object device;
    public final Object service;
    public final Object charac;
    public final Object data;

    public GattReadEvent(Object device, Object service, Object charac, Object data) {
        this.device = device;
        this.service = service;
        this.charac = charac;
        this.data = data;
    }

    @Override
    public void dispatchTo(GattCallback callback) {
        callback.onCharacteristicRead((BluetoothDevice) device, (UUID) service, (UUID) charac, (byte[]) data);
    }

    @Override
    public void invoke(Object target) {
        // The casts assume the event role: a BluetoothDevice, two UUIDs and a byte array, in field
        // order.
        BluetoothDevice device = (BluetoothDevice) this.device;
        UUID service = (UUID) this.service;
        UUID charac = (UUID) this.charac;
        byte[] data = (byte[]) this.data;
        ((BluetoothEventListener) target).onCharacteristicRead(device, service, charac, data);
    }

    // 作为组件工厂使用时，四个字段保存的是各执行器的限定键
    @Override
    public Object create(ComponentContainer lookup) {
        QualifiedKey firstKey = (QualifiedKey) this.device;
        QualifiedKey secondKey = (QualifiedKey) this.service;
        QualifiedKey thirdKey = (QualifiedKey) this.charac;
        QualifiedKey fourthKey = (QualifiedKey) this.data;
        // Keys are resolved in field order. The device and service keys give the first two
        // Executors, charac gives the third, and data gives the ScheduledExecutorService. The app
        // instance and the DependencyService provider come from unqualified lookups.
        return new ScheduledService((FirebaseAppInstance) lookup.get(FirebaseAppInstance.class), lookup.getProvider(DependencyService.class),
                (Executor) lookup.getQualified(firstKey), (Executor) lookup.getQualified(secondKey),
                (Executor) lookup.getQualified(thirdKey), (ScheduledExecutorService) lookup.getQualified(fourthKey));
    }
}
