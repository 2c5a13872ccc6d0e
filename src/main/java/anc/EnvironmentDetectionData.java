package anc;

/**
 * One environment detection report: status, detected level, threshold, and the value of the agent
 * and of the partner earbud.
 */
public class EnvironmentDetectionData {
    public int status;
    public double level;
    public double threshold;
    public int agentValue;
    public int partnerValue;

    public EnvironmentDetectionData() {
    }

    public EnvironmentDetectionData(int status, double level, double threshold, int agentValue, int partnerValue) {
        this.status = status;
        this.level = level;
        this.threshold = threshold;
        this.agentValue = agentValue;
        this.partnerValue = partnerValue;
    }
}
