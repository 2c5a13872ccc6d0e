package model;

/**
 * Update info of both buds: which side the agent is (2 = right), each side's version and each
 * role's FOTA state as hex text.
 */
public final class FotaStateInfo {
    public int agentRole;
    public String leftVersion;
    public String rightVersion;
    public String agentFotaState;
    public String partnerFotaState;
}
