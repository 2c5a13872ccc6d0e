/*
 * Lists six firmware item kinds, each tied to a fixed int code that getValue returns.
 */
package app.lorvevel.control;

public enum FirmwareItem {
	PackageInfo(0x11),
	MoverInfo(0x12),
	VersionInfo(0x13),
	MoverSHA(0x14),
	IC_name(0x20),
	FW_name(0x21);
	private int mValue;
    private FirmwareItem(int value){
		this.mValue = value;
	}
    public int getValue() { return mValue; }
}
