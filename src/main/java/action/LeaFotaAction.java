package action;

/**
 * Events of the LE Audio update state machine, sent as the obj of message 16.
 */
public enum LeaFotaAction {
    Initialize,
    AgentQuery,
    AgentFota,
    PartnerConnect,
    PartnerQuery,
    PartnerFota,
    AgentDisconnect,
    PartnerDisconnect,
    AgentReconnect,
    CheckConnectedRolePass,
    Finish
}
