/*
 * Turns a command callback into completion of one device flow. runTask completes the stored
 * FlowRequest on the stored Ab1568DeviceControl, and kind chooses which completion call is made.
 * Any exception during completion is logged and becomes failFlowWithMessage for the same request,
 * with the exception's message.
 */
package app.lorvevel.control;

import app.bis.BisTask;
import app.bis.BisCommand;

/**
 * PeqResponseCallback
 *
 * Completes the originating Ab1568DeviceControl flow when the command callback
 * fires; kind selects which completion is used.
 */
public final class PeqResponseCallback implements BisTask {

    public final int kind;
    public final Ab1568DeviceControl deviceControl;
    public final FlowRequest request;

    public PeqResponseCallback(Ab1568DeviceControl deviceControl, FlowRequest request, int kind) {
        this.kind = kind;
        this.deviceControl = deviceControl;
        this.request = request;
    }

    @Override
    public final void runTask(BisCommand command) {
        // Kind 1 completes with the command's stateType parameter, cast to int. Kind 0 and every
        // other value call completeFlow with the same arguments, so an unknown kind behaves
        // exactly like 0.
        switch (kind) {
            case 0: {
                Ab1568DeviceControl control = this.deviceControl;
                FlowRequest flowRequest = this.request;

                try {
                    control.completeFlow(flowRequest, (byte)0, true);
                } catch (Exception e) {
                    control.logger7.e(e);
                    control.failFlowWithMessage(flowRequest, e.getMessage());
                }
                return;
            }
            case 1: {
                Ab1568DeviceControl control = this.deviceControl;
                FlowRequest flowRequest = this.request;

                try {
                    // If stateType cannot be unboxed to int, the resulting exception goes to the
                    // catch below and the flow fails instead of completing.
                    control.completeFlowWithState(flowRequest, (byte)0, (int) command.getParam("stateType"));
                } catch (Exception e) {
                    control.logger7.e(e);
                    control.failFlowWithMessage(flowRequest, e.getMessage());
                }

                return;
            }

            default: {
                Ab1568DeviceControl control = this.deviceControl;
                FlowRequest flowRequest = this.request;

                try {
                    control.completeFlow(flowRequest, (byte)0, true);
                } catch (Exception e) {
                    control.logger7.e(e);
                    control.failFlowWithMessage(flowRequest, e.getMessage());
                }
            }
        }
    }
}
