package flow;

/**
 * Marks a device control that the MMI listener registry hands flow-bound replies to (NV key
 * responses, firmware info, gesture lists).
 */
public interface FlowEntry {
}
