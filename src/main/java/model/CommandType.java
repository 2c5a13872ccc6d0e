package model;

/**
 * The step of the AB155x update a command belongs to; its ordinal is reported with an error.
 */
public enum CommandType {
    None,
    Unknown,
    GetModelName,
    GetAgentClientVersion,
    QueryState,
    TwsQueryState,
    StartTranscation,
    Start,
    WriteState,
    CheckIntegrity,
    RoleSwitch
}
