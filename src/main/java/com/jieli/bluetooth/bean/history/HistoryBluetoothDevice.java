/*
 * Holds the saved record of one classic Bluetooth device: its name, type, address, chip type,
 * vendor, user and product ids, broadcast version, and the last known position and update time for
 * the left and right earpiece. Instances are built by chaining setters, each of which returns the
 * same object. They cross Android components through the Parcelable pair writeToParcel and the
 * Parcel constructor, which must read fields in exactly the order they are written. Identity is
 * the address alone: equals and hashCode ignore every other field, so hash-based collections treat
 * records with the same address as one device.
 */
package com.jieli.bluetooth.bean.history;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 历史传统设备
 */
public class HistoryBluetoothDevice implements Parcelable {
    private String name;                //设备名称
    private int type;                   //设备类型
    private String address;             //传统设备蓝牙地址
    private int chipType;               //芯片类型
    private int vid;                    //传统厂商id
    private int uid;                    //传统用户id
    private int pid;                    //传统产品id
    /**
     * Starts at -1 for objects made with the no-argument constructor; the Parcel constructor
     * replaces it with whatever value was written.
     */
    private int advVersion = -1;        //广播版本

    private double leftDevLatitude;     //左耳纬度
    private double leftDevLongitude;    //左耳经度
    private long leftDevUpdateTime;     //左耳经纬度更新时间
    private double rightDevLatitude;    //右耳纬度
    private double rightDevLongitude;   //右耳经度
    private long rightDevUpdateTime;    //右耳耳经纬度更新时间

    public HistoryBluetoothDevice() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them, with advVersion right after
     * chipType and before vid; reordering either method without the other shifts every later value
     * into the wrong field.
     */
    public HistoryBluetoothDevice(Parcel in) {

        name = in.readString();
        type = in.readInt();
        address = in.readString();
        chipType = in.readInt();
        advVersion = in.readInt();
        vid = in.readInt();
        uid = in.readInt();
        pid = in.readInt();

        leftDevLatitude = in.readDouble();
        leftDevLongitude = in.readDouble();
        leftDevUpdateTime = in.readLong();

        rightDevLatitude = in.readDouble();
        rightDevLongitude = in.readDouble();
        rightDevUpdateTime = in.readLong();
    }

    /**
     * Required by Parcelable so the platform can rebuild single instances and arrays when
     * unmarshalling.
     */
    public static final Creator<HistoryBluetoothDevice> CREATOR = new Creator<HistoryBluetoothDevice>() {
        @Override
        public HistoryBluetoothDevice createFromParcel(Parcel in) {
            return new HistoryBluetoothDevice(in);
        }

        @Override
        public HistoryBluetoothDevice[] newArray(int size) {
            return new HistoryBluetoothDevice[size];
        }
    };

    public String getAddress() {
        return address;
    }

    public int getAdvVersion() {
        return advVersion;
    }

    public int getChipType() {
        return chipType;
    }

    public int getPid() {
        return pid;
    }

    public double getLeftDevLatitude() {
        return leftDevLatitude;
    }

    public double getLeftDevLongitude() {
        return leftDevLongitude;
    }

    public long getLeftDevUpdateTime() {
        return leftDevUpdateTime;
    }

    public double getRightDevLatitude() {
        return rightDevLatitude;
    }

    public double getRightDevLongitude() {
        return rightDevLongitude;
    }

    public long getRightDevUpdateTime() {
        return rightDevUpdateTime;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getUid() {
        return uid;
    }

    public int getVid() {
        return vid;
    }

    public HistoryBluetoothDevice setAddress(String address) {
        this.address = address;
        return this;
    }

    public HistoryBluetoothDevice setAdvVersion(int advVersion) {
        this.advVersion = advVersion;
        return this;
    }

    public HistoryBluetoothDevice setChipType(int chipType) {
        this.chipType = chipType;
        return this;
    }

    public HistoryBluetoothDevice setName(String name) {
        this.name = name;
        return this;
    }

    public HistoryBluetoothDevice setPid(int pid) {
        this.pid = pid;
        return this;
    }

    public HistoryBluetoothDevice setType(int type) {
        this.type = type;
        return this;
    }

    public HistoryBluetoothDevice setUid(int uid) {
        this.uid = uid;
        return this;
    }

    public HistoryBluetoothDevice setVid(int vid) {
        this.vid = vid;
        return this;
    }

    /**
     * Sets latitude, longitude and time in one call, so the left position and its timestamp are
     * stored together; returns this for chaining.
     */
    public HistoryBluetoothDevice updateLeftDevGpsInfo(double latitude, double longitude, long updateTime) {
        this.leftDevLatitude = latitude;
        this.leftDevLongitude = longitude;
        this.leftDevUpdateTime = updateTime;
        return this;
    }

    public HistoryBluetoothDevice updateRightDevGpsInfo(double latitude, double longitude, long updateTime) {
        this.rightDevLatitude = latitude;
        this.rightDevLongitude = longitude;
        this.rightDevUpdateTime = updateTime;
        return this;
    }

    @Override
    public int hashCode() {
        // Hashes only the address, matching equals; a null address hashes to 0.
        return address == null ? 0 : address.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format read back by the Parcel constructor, so a new field must
        // be added at the same spot in both methods.
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(address);
        dest.writeInt(chipType);
        dest.writeInt(advVersion);
        dest.writeInt(vid);
        dest.writeInt(uid);
        dest.writeInt(pid);

        dest.writeDouble(leftDevLatitude);
        dest.writeDouble(leftDevLongitude);
        dest.writeLong(leftDevUpdateTime);

        dest.writeDouble(rightDevLatitude);
        dest.writeDouble(rightDevLongitude);
        dest.writeLong(rightDevUpdateTime);
    }

    @Override
    public String toString() {
        // Serializes the object's fields to a JSON string through reflection; a new Gson instance
        // is built on each call.
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    public HistoryBluetoothDevice cloneObject() {
        // Builds a separate instance through the chained setters, copying every field including
        // advVersion and both position triples; the String fields are shared, which is harmless
        // because Strings are immutable.
        return new HistoryBluetoothDevice().setName(name)
                .setType(type)
                .setAddress(address)
                .setChipType(chipType)
                .setAdvVersion(advVersion)
                .setVid(vid)
                .setPid(pid)
                .setUid(uid)
                .updateLeftDevGpsInfo(leftDevLatitude, leftDevLongitude, leftDevUpdateTime)
                .updateRightDevGpsInfo(rightDevLatitude, rightDevLongitude, rightDevUpdateTime);
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj) return false;
        if (!(obj instanceof HistoryBluetoothDevice)) return false;
        HistoryBluetoothDevice otherDevice = (HistoryBluetoothDevice) obj;
        // Matches only when the other record's address is non-null and equal to this one's, so two
        // records that differ in name, ids or positions still compare equal.
        return otherDevice.getAddress() != null && otherDevice.getAddress().equals(address);
    }
}
