package anc;

/**
 * One environment detection report: status, detected level, threshold, and the value of the agent
 * and of the partner earbud.
 */
public class EnvironmentDetectionData {
    public byte status;
    public byte level;
    public byte threshold;
    public byte agentValue;
    public byte partnerValue;
}
