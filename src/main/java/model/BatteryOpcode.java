package model;

/**
 * The step of the AB1562 update an error is reported for.
 */
public enum BatteryOpcode {
    None,
    Unknown,
    GetBatery,
    Cancel,
    ComparePartition,
    ErasePartition,
    ProgramPartition,
    TwsErasePartition,
    GetRofsVersion
}
