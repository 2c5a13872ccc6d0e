package app.bluetooth.browse.data;

/**
 * A listing entry placed in the folder tree: its item and the folder holding it.
 */
public class PathDataNode {
    public PathDataItem item;
    public FolderPathData parent;
}
