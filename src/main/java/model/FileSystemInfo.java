package model;

/**
 * A bud's update info: the image name and version it reports, the last status byte and its FOTA
 * state as hex text ("01 01"), which the control reads as agentFotaState and the listener manager
 * as status.
 */
public final class FileSystemInfo {
    public String name;
    public String version;
    public byte lastStatus;
    public String agentFotaState;
    public String status;
}
