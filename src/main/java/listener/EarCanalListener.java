/*
 * Routes the manager's ear-canal callbacks onto the abstract methods an AB1562 control implements.
 * Five defaults forward a report to one of this interface's own methods, and fourteen defaults
 * have empty bodies, so those reports are dropped. An implementer must supply every abstract
 * method declared here. If an implementer overrides a forwarding default, the matching abstract
 * method is no longer reached through that path.
 */
package listener;

import anc.AncUserTriggerData;
import anc.EnvironmentDetectionData;
import anc.FullAdaptiveAncStatus;
import data.AncStatusData;
import role.AgentRole;
import role.DeviceRole2;

/**
 * The environment-detection listener as the AB1562 control writes it. The manager reports under
 * anc.EarCanalListener's names; those this control takes (environment info and status, ANC
 * status, user trigger, pushed modules and raw answers, stop and timeout) arrive under its own
 * names, and the features the AB1562 lacks (adaptive EQ, wind, ear canal, ...) are dropped.
 */
public interface EarCanalListener extends anc.EarCanalListener {
    void notifyEnvironmentDetectionInfo(EnvironmentDetectionData data);

    void onValueResponse(byte status, short value);

    void onLevelResponse(byte status, byte value);

    void onModeResponse(byte status, byte value);

    void onSettingResponse(byte status, byte value);

    void onStatusResponse(byte status, byte value);

    void onAgentResult(AgentRole role, byte status);

    void onAgentStatus(AgentRole role, byte status);

    void onRawData(byte status, byte[] payload);

    void onAgentRawData(AgentRole role, byte status, byte[] payload);

    void onAncStatus(byte status, AncStatusData data);

    void onAncUserTrigger(AncUserTriggerData data);

    void onComplete();

    void onParameterChanged(int first, int second);

    void onValuesResponse(byte status, byte first, byte second);

    void OnRespSuccess(String message);

    void onNotifyModule(int moduleId, Object data);

    @Override
    default void onEnvironmentDetectionInfo(EnvironmentDetectionData data) {
        notifyEnvironmentDetectionInfo(data);
    }

    @Override
    default void onFullAdaptiveAncStatus(byte status, FullAdaptiveAncStatus ancStatus) {
        // instanceof is false for null and for any other FullAdaptiveAncStatus type, so such a
        // status is dropped without a call and onAncStatus never receives null from here.
        if (ancStatus instanceof AncStatusData) {
            onAncStatus(status, (AncStatusData) ancStatus);
        }
    }

    @Override
    default void onAncUserTriggerStatus(AncUserTriggerData data) {
        onAncUserTrigger(data);
    }

    @Override
    default void onObjectResult(int moduleId, Object data) {
        onNotifyModule(moduleId, data);
    }

    @Override
    default void onCustomCommandResponse(byte[] response) {
        // The raw answer has no status of its own and is passed with status 0, so onRawData cannot
        // tell it apart from an answer whose status byte really is 0.
        onRawData((byte) 0, response);
    }

    /**
     * From here to the end, every default has an empty body: these reports reach the listener and
     * are discarded unless an implementer overrides them.
     */
    @Override
    default void onAdaptiveEqDetectionStatus(byte status, byte percentage) {
    }

    @Override
    default void onAdaptiveEqIndex(DeviceRole2 role, byte index) {
    }

    @Override
    default void onAdaptiveEqOutOfEarDetection(DeviceRole2 role, byte status) {
    }

    @Override
    default void onAdaptiveEqSuspendUpdateStatus(byte status, byte completion) {
    }

    @Override
    default void onWindDetectionStatus(byte status, byte value) {
    }

    @Override
    default void onFullAdaptiveAncPerformanceData(DeviceRole2 role, byte part, byte[] data) {
    }

    @Override
    default void notifyWindInfo(byte status, byte[] data) {
    }

    @Override
    default void updateEarCanalCompensation(byte onOff, byte filter, byte defaultFilter) {
    }

    @Override
    default void updateAdaptiveEqDetection(byte status, byte mode) {
    }

    @Override
    default void notifyEnvironmentDetectionResult(byte status, byte value) {
    }

    @Override
    default void onShareModeStatus(byte status) {
    }

    @Override
    default void onTouchStatusByte(byte value) {
    }

    @Override
    default void notifySetAutoPowerOffStatus() {
    }

    /**
     * Empty like the defaults above, so the auto power-off value is lost unless this method is
     * overridden.
     */
    @Override
    default void notifyAutoPowerOffStatus(int autoPowerOff) {
    }
}
