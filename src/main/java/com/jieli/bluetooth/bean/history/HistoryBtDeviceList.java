/*
 * A plain holder whose list Gson fills and writes; setList keeps the given list itself, not a
 * copy.
 */
package com.jieli.bluetooth.bean.history;

import com.google.gson.Gson;

import java.util.List;

/**
 * The stored list of history devices, saved as JSON.
 */
public class HistoryBtDeviceList {
    private List<HistoryBluetoothDevice> list;

    public List<HistoryBluetoothDevice> getList() {
        return list;
    }

    public void setList(List<HistoryBluetoothDevice> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        // With a null list Gson omits the field by default, giving "{}".
        return new Gson().toJson(this);
    }
}
