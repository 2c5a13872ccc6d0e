/*
 * Handles read stops, read failures and errors that RcspDispatcher reports, all against the
 * BluetoothSessionManager singleton. On a stop it takes the bytes FotaObserver gathered in
 * fileBuffer and splits them into PathDataItem entries. It then appends those entries as child
 * nodes of the folder that folderMap holds for currentPathData. Results reach listeners only
 * through FileCallbackTask or SwitchRunnable objects posted to the manager's handler.
 */
package app.bluetooth.connect;

import android.bluetooth.BluetoothDevice;

import app.lorvevel.mmi.SwitchRunnable;
import app.bluetooth.browse.BluetoothSessionManager;
import app.bluetooth.browse.FileCallbackTask;
import hex.HexFormatter;
import app.bluetooth.browse.data.FilePathData;
import app.bluetooth.browse.data.FolderPathData;
import app.bluetooth.browse.data.PathDataItem;
import app.bluetooth.browse.data.PathDataNode;
import app.bluetooth.callback.CommandCallback;
import app.bluetooth.command.CommandSender;
import app.request.MultiPayloadRequest;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.bluetooth.utils.JL_Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Runs one step for RcspDispatcher on a worker. Action 0 parses the buffered file listing when
 * a read stops, action 1 reports a read failure, and any other action reports reason as an error.
 */
public final class SessionCallback implements Runnable {
    /**
     * 0 means the read stopped, 1 means the read failed, and other values mean an error. reason
     * carries the stop flag, failure code or error code respectively.
     */
    public final int action;
    public final RcspDispatcher control;
    public final int reason;

    public SessionCallback(RcspDispatcher control, int reason, int action) {
        this.action = action;
        this.control = control;
        this.reason = reason;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                RcspDispatcher ab1568FotaControl = this.control;
                int reason = this.reason;
                ab1568FotaControl.connectionConfig.getClass();
                if (BluetoothSessionManager.getInstance() != null) {
                    ab1568FotaControl.connectionConfig.getClass();
                    BluetoothSessionManager manager = BluetoothSessionManager.getInstance();
                    // A reason of 1 means the device has no more entries for this folder. It later
                    // becomes the folder's readEnd and is passed to the stop callback.
                    boolean done = reason == 1;
                    JL_Log.d("sen", "---------onFileReadStop------" + manager.fileBufferLength + "\tisEnd=" + done);
                    // With nothing buffered, no parsing happens and only the stop callback at the
                    // end is posted.
                    if (manager.fileBufferLength > 0) {
                        byte[] data = new byte[manager.fileBufferLength];
                        System.arraycopy(manager.fileBuffer, 0, data, 0, data.length);
                        // The length is reset right after copying, so chunks for the next read
                        // start at the beginning of the buffer.
                        manager.fileBufferLength = 0;
                        CommandSender commandSender = manager.commandSender;
                        commandSender.getClass();
                        ArrayList<PathDataItem> pathDataItems = new ArrayList<>();
                        int len = data.length;
                        int index = 0;
                        // Each entry: flags, 4-byte big-endian cluster, 2-byte file number, name length, name bytes
                        while (index + 7 < len) {
                            boolean isFile = (data[index] & 1) == 1;
                            boolean isAnsi = (data[index] & 2) == 2;
                            byte devIndex = (byte) ((data[index] & 12) >> 2);
                            int dirCluster = ((data[index + 1] & 255) << 24) | ((data[index + 2] & 255) << 16) | ((data[index + 3] & 255) << 8) | (data[index + 4] & 255);
                            short fileNum = (short) ((data[index + 6] & 255) + ((data[index + 5] & 255) << 8));
                            int nameIndex = index + 8;
                            int nameLength = data[index + 7] & 255;
                            // A name running past the end of the data stops parsing, and entries
                            // already read are kept.
                            if (nameLength > len - nameIndex) {
                                JL_Log.w("parseData", "name length exceeds data: " + nameLength);
                                break;
                            }
                            byte[] strData = new byte[nameLength];
                            System.arraycopy(data, nameIndex, strData, 0, strData.length);
                            String str;
                            try {
                                str = new String(strData, isAnsi ? "gbk" : "utf-16le");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                // An undecodable name becomes an empty string instead of dropping
                                // the entry.
                                str = "";
                            }
                            JL_Log.d("parseData", "strData=" + HexFormatter.bytesToHexString(strData, strData.length) + "\tname=" + str + "\tisAnsi=" + isAnsi + "\tfileNum=" + ((int) fileNum) + "\tdevIndex=" + ((int) devIndex));
                            PathDataItem item = new PathDataItem();
                            item.isFile = isFile;
                            item.isUnicode = !isAnsi;
                            item.cluster = dirCluster;
                            item.fileNum = fileNum;
                            item.devIndex = devIndex;
                            item.name = str;
                            pathDataItems.add(item);
                            index = nameIndex + strData.length;
                        }
                        // The listing is filed under the folder currently being browsed. If that
                        // folder is not in folderMap, the bytes are discarded and neither callback
                        // is posted.
                        FolderPathData folderPathData = (FolderPathData) manager.folderMap.get(BluetoothSessionManager.getPathKey(manager.currentPathData));
                        if (folderPathData != null) {
                            ArrayList<PathDataNode> children = folderPathData.children;
                            if (pathDataItems.size() > 0) {
                                // Only the first entry's device index is compared with the current
                                // path.
                                if (pathDataItems.get(0).devIndex != manager.currentPathData.devIndex) {
                                    // Listing belongs to another device: request the path data again
                                    CommandCallback callback = new CommandCallback(manager, 14);
                                    // The request goes to the last connected device with the
                                    // configured timeout, and its reply reaches a CommandCallback
                                    // for the manager with code 14. This listing is dropped
                                    // without any callback.
                                    MultiPayloadRequest command = CommandBuilder.buildSendPathDataCmd(null);
                                    RcspDispatcher fotaControl = (RcspDispatcher) commandSender.control;
                                    BluetoothDevice device = fotaControl.connector.getLastConnectedDevice();
                                    CommandCallback senderCallback = new CommandCallback(commandSender, null, callback);
                                    fotaControl.sendCommandAsync(device, command, fotaControl.connectionConfig.commandTimeout, senderCallback);
                                    JL_Log.w("sen", "----------file  is not match-------------");
                                    return;
                                }
                                if ((children == null ? 0 : children.size()) > 0) {
                                    ArrayList<PathDataItem> childItems = new ArrayList<>();
                                    Iterator<PathDataNode> childIt = children.iterator();
                                    while (childIt.hasNext()) {
                                        childItems.add(childIt.next().item);
                                    }
                                    short lastFileNum = childItems.get((children == null ? 0 : children.size()) - 1).fileNum;
                                    // When the folder already has children, the new batch must
                                    // continue numbering from the last child; for example, a last
                                    // fileNum of 20 accepts a batch starting at 21. A batch that
                                    // does not follow on is dropped only if the folder was already
                                    // marked fully read; otherwise it is appended.
                                    if (pathDataItems.get(0).fileNum != lastFileNum + 1 && folderPathData.readEnd) {
                                        return;
                                    }
                                }
                                ArrayList<PathDataNode> pathDataNodes = new ArrayList<>();
                                Iterator it = pathDataItems.iterator();
                                while (it.hasNext()) {
                                    PathDataItem item2 = (PathDataItem) it.next();
                                    // Each entry becomes a FilePathData or FolderPathData node
                                    // linked back to this folder as its parent.
                                    PathDataNode node = item2.isFile ? new FilePathData() : new FolderPathData();
                                    node.item = item2;
                                    node.parent = folderPathData;
                                    pathDataNodes.add(node);
                                }
                                // Once the final page sets readEnd, any later batch that does not
                                // continue the numbering is rejected by the check above.
                                folderPathData.readEnd = done;
                                children.addAll(pathDataNodes);
                            }
                            // Code 5 delivers the parsed entries and is posted even when the batch
                            // was empty.
                            manager.handler.post(new FileCallbackTask(manager, pathDataItems, 5));
                        } else {
                            return;
                        }
                    }
                    // Code 3 reports the stop with the end flag; it is reached both after parsing
                    // and when nothing was buffered.
                    manager.handler.post(new FileCallbackTask(manager, done, 3));
                    return;
                }
                return;
            case 1:
                RcspDispatcher ab1568FotaControl2 = this.control;
                int reason2 = this.reason;
                ab1568FotaControl2.connectionConfig.getClass();
                if (BluetoothSessionManager.getInstance() != null) {
                    ab1568FotaControl2.connectionConfig.getClass();
                    BluetoothSessionManager manager2 = BluetoothSessionManager.getInstance();
                    JL_Log.i("sen", "onFileReadFailed:" + reason2 + "\tcurrentPathData.getRepeatTimes()=" + ((Integer) null));
                    // Failure handling is handed to SwitchRunnable with code 25 on the manager's
                    // handler.
                    manager2.handler.post(new SwitchRunnable(manager2, reason2, 25));
                    return;
                }
                return;
            case 2:
                RcspDispatcher ab1568FotaControl3 = this.control;
                int reason3 = this.reason;
                ab1568FotaControl3.connectionConfig.getClass();
                if (BluetoothSessionManager.getInstance() != null) {
                    ab1568FotaControl3.connectionConfig.getClass();
                    // Both remaining branches pass reason straight to notifyError, but this one
                    // does nothing when getInstance returns null.
                    BluetoothSessionManager.getInstance().notifyError(reason3);
                    return;
                }
                return;
            default:
                RcspDispatcher ab1568FotaControl4 = this.control;
                int reason4 = this.reason;
                ab1568FotaControl4.connectionConfig.getClass();
                BluetoothSessionManager.getInstance().notifyError(reason4);
                return;
        }
    }
}
