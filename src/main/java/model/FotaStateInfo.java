package model;

/**
 * Update info of both buds: which side the agent is (2 = right), each side's version and each
 * role's FOTA state as hex text, which the control reads as agentFotaState/partnerFotaState and
 * the listener manager as agentStatus/partnerStatus.
 */
public final class FotaStateInfo {
    public int agentRole;
    public String leftVersion;
    public String rightVersion;
    public String agentFotaState;
    public String partnerFotaState;
    public String agentStatus;
    public String partnerStatus;
}
