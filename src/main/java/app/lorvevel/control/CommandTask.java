/*
 * Completes a pending flow on a DeviceControlImpl once a device response arrives, acting as a
 * ResponseTask whose execute receives that response as a BaseRequest. Each instance binds one
 * device, one FlowRequest, a group id and a kind code, all fixed at construction, and execute
 * switches on the kind. Kind 5 builds a LorvevelGroupChatContextInfo from fields of the response
 * plus the stored group id. Every other kind, including unknown values through the default branch,
 * completes the flow with the stored group id as its result. Exceptions from any branch are caught
 * and handed to LogHelper.t, so they do not reach the caller of execute.
 */
package app.lorvevel.control;

import com.lorvevel.sdk.api.message.LorvevelGroupChatContextInfo;
import app.keymap.BaseRequest;
import app.keymap.ResponseTask;
import helper.LogHelper;

public final class CommandTask implements ResponseTask {
    /**
     * Target whose completeFlow receives the result; its logger field is also what each failure
     * path passes to LogHelper.t.
     */
    public final DeviceControlImpl device;

    /**
     * Value handed back as the flow result for every kind except 5; for kind 5 it becomes the
     * first constructor argument of the group chat context.
     */
    public final int groupId;

    /**
     * Selects the branch in execute; values outside 0 to 8 go to the default branch, which behaves
     * like kinds 0 to 4 and 6 to 8.
     */
    public final int kind;

    /**
     * Pending request that completeFlow resolves, and that LogHelper.t receives when a branch
     * throws.
     */
    public final FlowRequest request;

    // Group chat context request (kind 5)
    public CommandTask(
        int i,
        DeviceControlImpl deviceControlImpl,
        FlowRequest flowRequest) {
        this.kind = 5;
        this.device = deviceControlImpl;
        this.groupId = i;
        this.request = flowRequest;
    }

    /**
     * Argument order differs from the kind-5 constructor: the third argument is the group id and
     * the fourth is the kind. Swapping them silently changes which branch runs; for example,
     * passing (d, r, 5, 7) gives kind 7 with group id 5.
     */
    public CommandTask(
        DeviceControlImpl deviceControlImpl,
        FlowRequest flowRequest,
        int i,
        int i2) {
        this.kind = i2;
        this.device = deviceControlImpl;
        this.request = flowRequest;
        this.groupId = i;
    }

    @Override
    public final void execute(BaseRequest baseRequest) {
        // Only kind 5 reads the BaseRequest; the other branches ignore it, so those kinds complete
        // even when the response carries no fields.
        switch (this.kind) {
            case 0:
                DeviceControlImpl deviceControl = this.device;
                FlowRequest flowRequest = this.request;
                int i = this.groupId;
                try {
                    // Completes the flow with byte 0 and the group id as the result. A throw here
                    // skips the return and lands in the catch, which also returns, so execute
                    // never rethrows.
                    deviceControl.completeFlow(flowRequest, (byte) 0, i);
                    return;
                } catch (Exception e) {
                    LogHelper.t(
                        deviceControl.logger,
                        e,
                        deviceControl,
                        flowRequest);
                    return;
                }
            case 1:
                DeviceControlImpl deviceControl2 = this.device;
                FlowRequest flowRequest2 = this.request;
                int i2 = this.groupId;
                try {
                    deviceControl2.completeFlow(flowRequest2, (byte) 0, i2);
                    return;
                } catch (Exception e2) {
                    LogHelper.t(
                        deviceControl2.logger,
                        e2,
                        deviceControl2,
                        flowRequest2);
                    return;
                }
            case 2:
                DeviceControlImpl deviceControl3 = this.device;
                FlowRequest flowRequest3 = this.request;
                int i3 = this.groupId;
                try {
                    deviceControl3.completeFlow(flowRequest3, (byte) 0, i3);
                    return;
                } catch (Exception e3) {
                    LogHelper.t(
                        deviceControl3.logger,
                        e3,
                        deviceControl3,
                        flowRequest3);
                    return;
                }
            case 3:
                DeviceControlImpl deviceControl4 = this.device;
                FlowRequest flowRequest4 = this.request;
                int i9 = this.groupId;
                try {
                    deviceControl4.completeFlow(flowRequest4, (byte) 0, i9);
                    return;
                } catch (Exception e4) {
                    LogHelper.t(
                        deviceControl4.logger,
                        e4,
                        deviceControl4,
                        flowRequest4);
                    return;
                }
            case 4:
                DeviceControlImpl deviceControl5 = this.device;
                FlowRequest flowRequest5 = this.request;
                int i10 = this.groupId;
                try {
                    deviceControl5.completeFlow(flowRequest5, (byte) 0, i10);
                    return;
                } catch (Exception e5) {
                    LogHelper.t(
                        deviceControl5.logger,
                        e5,
                        deviceControl5,
                        flowRequest5);
                    return;
                }
            case 5:
                DeviceControlImpl deviceControl6 = this.device;
                int i4 = this.groupId;
                FlowRequest flowRequest6 = this.request;
                try {
                    // Each field is read by its key from the response. An exception from any read,
                    // or from the constructor below, skips completeFlow, so the flow goes to the
                    // catch branch rather than being completed with partial context.
                    short groupIdaType = baseRequest.getShort("context_group_ida_type");
                    byte[] groupIda = baseRequest.getBytes("context_group_ida");
                    byte[] giv = baseRequest.getBytes("context_giv");
                    byte[] gskd = baseRequest.getBytes("context_gskd");
                    byte[] groupIrk = baseRequest.getBytes("context_group_irk");
                    byte[] groupKey = baseRequest.getBytes("context_group_key");
                    int aaPrime = baseRequest.getInt("context_aa_prime");
                    byte[] groupName = baseRequest.getBytes("context_group_name");
                    // Argument order must match the LorvevelGroupChatContextInfo constructor: the
                    // stored group id comes first, then the eight response fields in the order
                    // read above.
                    LorvevelGroupChatContextInfo lorvevelGroupChatContextInfo = new LorvevelGroupChatContextInfo(
                        i4, groupIdaType, groupIda, giv, gskd, groupIrk, groupKey, aaPrime, groupName);
                    // For this kind the context object, not the group id, is the result value.
                    deviceControl6.completeFlow(
                        flowRequest6,
                        (byte) 0,
                        (Object) lorvevelGroupChatContextInfo);
                    return;
                } catch (Exception e6) {
                    LogHelper.t(
                        deviceControl6.logger,
                        e6,
                        deviceControl6,
                        flowRequest6);
                    return;
                }
            case 6:
                DeviceControlImpl deviceControl7 = this.device;
                FlowRequest flowRequest7 = this.request;
                int i5 = this.groupId;
                try {
                    deviceControl7.completeFlow(flowRequest7, (byte) 0, i5);
                    return;
                } catch (Exception e7) {
                    LogHelper.t(
                        deviceControl7.logger,
                        e7,
                        deviceControl7,
                        flowRequest7);
                    return;
                }
            case 7:
                DeviceControlImpl deviceControl8 = this.device;
                FlowRequest flowRequest8 = this.request;
                int i6 = this.groupId;
                try {
                    deviceControl8.completeFlow(flowRequest8, (byte) 0, i6);
                    return;
                } catch (Exception e8) {
                    LogHelper.t(
                        deviceControl8.logger,
                        e8,
                        deviceControl8,
                        flowRequest8);
                    return;
                }
            case 8:
                DeviceControlImpl deviceControl9 = this.device;
                FlowRequest flowRequest9 = this.request;
                int i7 = this.groupId;
                try {
                    deviceControl9.completeFlow(flowRequest9, (byte) 0, i7);
                    return;
                } catch (Exception e9) {
                    LogHelper.t(
                        deviceControl9.logger,
                        e9,
                        deviceControl9,
                        flowRequest9);
                    return;
                }

            // Unknown kinds still complete the flow with the group id instead of being rejected.
            default:
                DeviceControlImpl deviceControl10 = this.device;
                FlowRequest flowRequest10 = this.request;
                int i8 = this.groupId;
                try {
                    deviceControl10.completeFlow(flowRequest10, (byte) 0, i8);
                    return;
                } catch (Exception e10) {
                    LogHelper.t(
                        deviceControl10.logger,
                        e10,
                        deviceControl10,
                        flowRequest10);
                    return;
                }
        }
    }
}
