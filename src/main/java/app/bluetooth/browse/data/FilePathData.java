package app.bluetooth.browse.data;

/**
 * A file in the folder tree.
 */
public class FilePathData extends PathDataNode {
}
