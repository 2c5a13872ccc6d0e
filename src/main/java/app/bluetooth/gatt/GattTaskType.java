/*
 * Lists the GATT operations the client's task queue can hold; execTask switches on these values to
 * pick which call to make.
 */
package app.bluetooth.gatt;

public enum GattTaskType {
    CONNECT,// = 0;
    DISCONNECT,// = 1;
    DISCOVER_SERVICES,// = 2;
    INITIALIZE_TXRX,// = 3;
    WRITE_CHARACTERISTIC,// = 4;
    READ_CHARACTERISTIC,// = 5;
    WRITE_DESCRIPTOR,// = 6;
    SET_NOTIFICATION,// = 7;
    SET_MTU,// = 8;
    SET_CONNECTION_PRIORITY,// = 9;
    READ_REMOTE_RSSI,// = 10;
}
