package app.bluetooth.browse.data;

/**
 * One entry of a device's file listing: file or folder, name encoding, start cluster, number in
 * its folder, storage device index and name.
 */
public class PathDataItem {
    public boolean isFile;
    public boolean isUnicode;
    public int cluster;
    public short fileNum;
    public byte devIndex;
    public String name;
}
