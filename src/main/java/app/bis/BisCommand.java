package app.bis;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import app.callback.MmiManager;
import app.mmi.MmiCommand;
import util.ByteUtils;

/**
 * A stage of the MmiManager of 1568 chips; what it reports goes to the ResponseCallback
 * listeners through the manager's ListenerManager. The named form (LE audio broadcast requests)
 * sends the bytes added with addByte and the hex "data" extra, and hands itself to callback once
 * answered.
 */
public class BisCommand extends MmiCommand {
    public final HashMap extras = new HashMap();
    public BisTask callback;
    public Context context;
    private final ByteArrayOutputStream params = new ByteArrayOutputStream();

    public BisCommand(MmiManager manager) {
        super(manager);
        lockerKey = "AirohaMMI1568";
    }

    public BisCommand(MmiManager manager, Context context, String name) {
        this(manager);
        this.context = context;
        this.name = name;
        this.stageName = name;
    }

    public final void addByte(byte value, String key) {
        extras.put(key, value);
        params.write(value);
    }

    public final Object getParam(String key) {
        return extras.get(key);
    }

    @Override
    protected byte[] body() {
        byte[] added = params.toByteArray();
        Object data = extras.get("data");
        if (!(data instanceof String)) {
            return added;
        }
        byte[] hex = ByteUtils.hexToBytes((String) data);
        byte[] body = new byte[added.length + hex.length];
        System.arraycopy(added, 0, body, 0, added.length);
        System.arraycopy(hex, 0, body, added.length, hex.length);
        return body;
    }

    @Override
    protected void report(byte[] data) {
        if (callback != null) {
            callback.runTask(this);
        }
    }
}
