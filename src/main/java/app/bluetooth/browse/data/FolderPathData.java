package app.bluetooth.browse.data;

import java.util.ArrayList;

/**
 * A folder in the folder tree: the entries read so far and whether the device has sent the last
 * of them. A browse path links the folders entered from the root through next.
 */
public class FolderPathData extends PathDataNode {
    public final ArrayList<PathDataNode> children = new ArrayList<>();
    public boolean readEnd;
    public FolderPathData next;
    public boolean isActive = true;

    /** Drops the entries read, so the folder is listed again when it is next entered. */
    public void release() {
        children.clear();
        readEnd = false;
    }
}
