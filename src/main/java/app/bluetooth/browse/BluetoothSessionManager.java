package app.bluetooth.browse;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.bluetooth.browse.data.FolderPathData;
import app.bluetooth.browse.data.PathDataItem;
import app.bluetooth.command.CommandSender;

/**
 * The file-browse session of the connected device: the folder listings read so far (by path
 * key), each device's browse path, the buffers that file listings and lyrics arrive in, and the
 * listeners told of each result on the main thread.
 */
public final class BluetoothSessionManager {
    private static volatile BluetoothSessionManager instance;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayList listeners = new ArrayList();
    public final Map folderMap = new HashMap();
    public final Map<String, FolderPathData> folderPaths = new ConcurrentHashMap<>();
    public CommandSender commandSender;
    public PathDataItem currentPathData;
    public byte[] fileBuffer = new byte[4096];
    public int fileBufferLength;
    public byte[] lrcBuffer;
    public int lrcLength;
    public List<Object> sessionList = new ArrayList<>();

    public static BluetoothSessionManager getInstance() {
        if (instance == null) {
            synchronized (BluetoothSessionManager.class) {
                if (instance == null) {
                    instance = new BluetoothSessionManager();
                }
            }
        }
        return instance;
    }

    /** Storage index and start cluster of the folder the path ends in. */
    public static String getPathKey(PathDataItem path) {
        return path == null ? "" : path.devIndex + "_" + path.cluster;
    }

    public void setSessionList(List<Object> list) {
        sessionList = list;
    }

    public void notifyError(int code) {
        handler.post(new FileCallbackTask(this, code, 6));
    }
}
