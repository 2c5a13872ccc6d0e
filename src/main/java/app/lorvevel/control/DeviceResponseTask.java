/*
 * Turns one device response, delivered to execute as a BaseRequest, into the result of a pending
 * FlowRequest on a DeviceControlImpl. A kind code chosen at construction decides how the response
 * is read. Most kinds complete the flow with true, with a short field widened to int, or with a
 * denoising setting built from three payload bytes. Kinds 7 and 9 parse a gesture payload into
 * GestureEntry objects, append them to the device's shared gestureSettings list, and set the
 * static GestureTable mode flags before parsing. Kind 9 then filters that list by a request
 * parameter and reports through the request's result listener rather than completeFlow; exceptions
 * in every branch are caught and passed to LogHelper.t.
 */
package app.lorvevel.control;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.message.LorvevelConversationDenoisingSetting;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import app.keymap.BaseRequest;
import app.keymap.ResponseTask;
import gesture.GestureTable;
import util.ByteUtils;
import gesture.GestureEntry;
import helper.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;

public final class DeviceResponseTask implements ResponseTask {
    /**
     * Chooses the branch in execute; any value outside 0 to 9 reads the stateType short as the
     * result.
     */
    public final int kind;

    /**
     * Supplies completeFlow, sendFlowFailure, the shared gestureSettings list, the logger and the
     * log tag used by the branches.
     */
    public final DeviceControlImpl device;

    /**
     * Request being answered; kind 9 also reads its params map and its resultListener.
     */
    public final FlowRequest request;

    public DeviceResponseTask(
        int i,
        DeviceControlImpl deviceControlImpl,
        FlowRequest flowRequest) {
        this.kind = i;
        this.device = deviceControlImpl;
        this.request = flowRequest;
    }

    @Override
    public final void execute(BaseRequest baseRequest) {
        switch (kind) {
            case 0:
                FlowRequest flowRequest = this.request;
                DeviceControlImpl deviceControlImpl = this.device;
                // Set before completeFlow, so the gesture queue's rspTimeoutMs keeps the value
                // 2000 even if completion throws.
                deviceControlImpl.gestureFlowQueue.rspTimeoutMs = 2000;
                try {
                    // (Object) true autoboxes to Boolean.TRUE, the same result kind 3 passes
                    // explicitly.
                    deviceControlImpl.completeFlow(
                        flowRequest,
                        (byte) 0,
                        (Object) true);
                    return;

                } catch (Exception e) {
                    LogHelper.t(
                        deviceControlImpl.logger,
                        e,
                        deviceControlImpl,
                        flowRequest);
                    return;
                }
            case 1:

                DeviceControlImpl deviceControlImpl2 = this.device;
                FlowRequest flowRequest2 = this.request;

                try {
                    // The array must hold at least three bytes; a shorter one throws
                    // ArrayIndexOutOfBoundsException, which the catch hands to LogHelper.t without
                    // completing the flow here.
                    byte[] dArray = baseRequest.getBytes("dsp_realtime_ambient_ctrl_dynamic_resp");

                    // Only a first byte of exactly 1 means true. For example, {1, 3, 7} yields
                    // (true, 3, 7) and {2, 3, 7} yields (false, 3, 7), with the next two bytes
                    // passed unchanged.
                    boolean flag = dArray[0] == 1;
                    byte b = dArray[1];
                    byte b1 = dArray[2];

                    deviceControlImpl2.completeFlow(
                        flowRequest2,
                        (byte) 0,
                        (Object) new LorvevelConversationDenoisingSetting(
                            flag, b, b1));

                    return;

                } catch (Exception e) {
                    LogHelper.t(
                        deviceControlImpl2.logger,
                        e,
                        deviceControlImpl2,
                        flowRequest2);
                    return;
                }
            case 2:
                DeviceControlImpl deviceControlImpl3 = this.device;
                FlowRequest flowRequest3 = this.request;
                try {
                    // The short stored under enable is widened to int with its sign kept, so -1
                    // stays -1 rather than becoming 65535.
                    deviceControlImpl3.completeFlow(
                        flowRequest3,
                        (byte) 0,
                        (int) baseRequest.getShort("enable"));

                    return;
                } catch (Exception e) {
                    LogHelper.t(
                        deviceControlImpl3.logger,
                        e,
                        deviceControlImpl3,
                        flowRequest3);
                    return;
                }
            case 3:
                DeviceControlImpl deviceControlImpl4 = this.device;
                FlowRequest flowRequest4 = this.request;
                try {
                    deviceControlImpl4.completeFlow(
                        flowRequest4,
                        (byte) 0,
                        Boolean.TRUE);
                    return;
                } catch (Exception e) {
                    LogHelper.t(
                        deviceControlImpl4.logger,
                        e,
                        deviceControlImpl4,
                        flowRequest4);
                    return;
                }
            case 4:
                DeviceControlImpl deviceControlImpl5 = this.device;
                FlowRequest flowRequest5 = this.request;
                try {
                    deviceControlImpl5.completeFlow(
                        flowRequest5,
                        (byte) 0,
                        (Object) true);
                    return;
                } catch (Exception e) {
                    LogHelper.t(
                        deviceControlImpl5.logger,
                        e,
                        deviceControlImpl5,
                        flowRequest5);
                    return;
                }
            case 5:
                DeviceControlImpl deviceControlImpl6 = this.device;
                FlowRequest flowRequest6 = this.request;
                try {
                    // Same result as kinds 4, 6 and 8; the single return after the try covers both
                    // the success and the catch path.
                    deviceControlImpl6.completeFlow(
                        flowRequest6,
                        (byte) 0,
                        (Object) true);
                } catch (Exception e) {
                    LogHelper.t(
                        deviceControlImpl6.logger,
                        e,
                        deviceControlImpl6,
                        flowRequest6);
                }
                return;
            case 6:
                DeviceControlImpl deviceControlImpl7 = this.device;
                FlowRequest flowRequest7 = this.request;

                try {
                    deviceControlImpl7.completeFlow(
                        flowRequest7,
                        (byte) 0,
                        (Object) true);
                    return;
                } catch (Exception e) {
                    LogHelper.t(
                        deviceControlImpl7.logger,
                        e,
                        deviceControlImpl7,
                        flowRequest7);
                    return;
                }

            case 7:
                DeviceControlImpl deviceControlImpl8 = this.device;

                try {
                    // An empty payload selects GestureTable's default list; any other payload goes
                    // through ByteUtils.decode before parseGestures reads it.
                    byte[] dArray2 = baseRequest.getBytes("payload");
                    // GestureTable's mode flags are static and set before parsing, so they are
                    // shared with every other caller; this branch leaves dynamicMode false, while
                    // kind 9 sets it true.
                    GestureTable.altMode = false;
                    GestureTable.dynamicMode = false;

                    ArrayList gestureList = dArray2.length == 0
                        ? GestureTable.defaultGestures()
                        : GestureTable.parseGestures(ByteUtils.decode(dArray2));

                    // Entries are appended without clearing gestureSettings first, so each run
                    // adds to what earlier runs stored. An element that is not a GestureEntry
                    // throws ClassCastException into the catch.
                    for (Object obj : gestureList) {
                        deviceControlImpl8.gestureSettings
                            .add((GestureEntry) obj);
                    }

                } catch (Exception e) {
                    LogHelper.t(
                        deviceControlImpl8.logger,
                        e,
                        deviceControlImpl8,
                        this.request);

                    return;
                }

                return;

            case 8:

                DeviceControlImpl deviceControlImpl9 = this.device;
                FlowRequest flowRequest9 = this.request;

                try {
                    deviceControlImpl9.completeFlow(
                        flowRequest9,
                        (byte) 0,
                        (Object) true);
                    return;
                } catch (Exception e) {
                    LogHelper.t(
                        deviceControlImpl9.logger,
                        e,
                        deviceControlImpl9,
                        flowRequest9);
                    return;
                }
            case 9:

                FlowRequest flowRequest10 = this.request;
                DeviceControlImpl deviceControlImpl10 = this.device;
                // Captured before the try so the catch can pass the same logger to LogHelper.t.
                ArrayList arrayList = deviceControlImpl10.gestureSettings;
                String tag = deviceControlImpl10.logTag;
                LorvevelLogger logger = deviceControlImpl10.logger;

                try {
                    byte[] byteArray = baseRequest.getBytes("payload");
                    GestureTable.altMode = false;
                    // Unlike kind 7, dynamicMode is set true before parsing.
                    GestureTable.dynamicMode = true;

                    ArrayList arrayList2 = byteArray.length == 0
                        ? GestureTable.defaultGestures()
                        : GestureTable.parseGestures(ByteUtils.decode(byteArray));

                    // Parsed entries are appended to the shared list, and the selection below
                    // searches that whole list, including entries stored by earlier responses.
                    Iterator<Object> iterator = arrayList2.iterator();
                    while (iterator.hasNext())
                        arrayList.add((GestureEntry) iterator.next());

                    // Unboxing throws NullPointerException when the parameter value is null, and
                    // the cast throws ClassCastException when the value is not an Integer. Both
                    // end in the catch without sendFlowFailure being called.
                    int intValue3 = (Integer) flowRequest10.params.get(
                        "KEY_DYNAMIC_LR_GESTURE");
                    ArrayList arrayList3 = new ArrayList();

                    // Placeholder only: every branch that reaches setMessageId replaces it, and
                    // branches that find nothing return first.
                    LorvevelGestureMsg gestureList = new LorvevelGestureMsg(null);

                    // 255 returns every gesture, 254/253 select even/odd gesture ids, anything else one gesture id
                    if (intValue3 == 255) {
                        logger.d(
                            tag,
                            "state = GetDynamicLRGestureInfo: return all gesture info: " + deviceControlImpl10.gestureListToString(
                                arrayList));

                        gestureList = new LorvevelGestureMsg(deviceControlImpl10.toGestureSettings(
                            arrayList));
                    } else if (intValue3 != 254 && intValue3 != 253) {
                        boolean z2 = false;
                        Iterator<Object> iterator2 = arrayList.iterator();
                        while (iterator2.hasNext()) {
                            GestureEntry gestureEntry = (GestureEntry) iterator2.next();
                            // Only the first entry whose gestureId equals the parameter is copied
                            // before the loop breaks, so duplicates from repeated parsing yield a
                            // single result. For ids 1, 2 and 3, a parameter of 2 returns [2] and
                            // a parameter of 9 finds nothing.
                            if (gestureEntry.gestureId == intValue3) {
                                // Copies carry only gestureId and actionId, with other fields left
                                // at their defaults, so the returned list shares no entries with
                                // gestureSettings.
                                GestureEntry gestureEntry2 = new GestureEntry();
                                gestureEntry2.gestureId = gestureEntry.gestureId;
                                gestureEntry2.actionId = gestureEntry.actionId;
                                arrayList3.add(gestureEntry2);
                                logger.d(
                                    tag,
                                    "state = GetDynamicLRGestureInfo: total gesture info: " + deviceControlImpl10.gestureListToString(
                                        arrayList));
                                logger.d(
                                    tag,
                                    "state = GetDynamicLRGestureInfo: returned gesture info: " + deviceControlImpl10.gestureListToString(
                                        arrayList3));
                                LorvevelGestureMsg gest2 = new LorvevelGestureMsg(
                                    deviceControlImpl10.toGestureSettings(
                                        arrayList3));

                                gestureList = gest2;
                                z2 = true;
                                break;
                            }
                        }

                        // No match sends a failure through sendFlowFailure and returns before the
                        // message id or the listener is touched.
                        if (!z2) {
                            String msg = "It can't get corresponding gesture action id.";

                            logger.d(tag, "error = " + msg);

                            deviceControlImpl10.sendFlowFailure(
                                flowRequest10,
                                msg);
                            return;
                        }
                    } else {
                        // 254 keeps even ids (remainder 0) and 253 keeps odd ids (remainder 1).
                        // With ids 1, 2 and 3, 254 gives [2] and 253 gives [1, 3].
                        int i7 = intValue3 == 254 ? 0 : 1;
                        Iterator<Object> iterator3 = arrayList.iterator();

                        while (iterator3.hasNext()) {
                            GestureEntry gestureEntry3 = (GestureEntry) iterator3.next();
                            if (gestureEntry3.gestureId % 2 == i7) {
                                GestureEntry gestureEntry4 = new GestureEntry();
                                gestureEntry4.gestureId = gestureEntry3.gestureId;
                                gestureEntry4.actionId = gestureEntry3.actionId;
                                arrayList3.add(gestureEntry4);
                            }
                        }

                        // An empty selection is reported as a failure, and nothing reaches the
                        // listener.
                        if (arrayList3.size() <= 0) {
                            String msg3 = "It can't get corresponding dynamic LR gesture action id.";

                            logger.d(tag, "error = " + msg3);
                            deviceControlImpl10.sendFlowFailure(
                                flowRequest10,
                                msg3);
                            return;
                        }

                        logger.d(
                            tag,
                            "state = GetDynamicLRGestureInfo: total gesture info: " + deviceControlImpl10.gestureListToString(
                                arrayList));

                        logger.d(
                            tag,
                            "state = GetDynamicLRGestureInfo: returned gesture info: " + deviceControlImpl10.gestureListToString(
                                arrayList3));

                        LorvevelGestureMsg dLRGestureInfo = new LorvevelGestureMsg(
                            deviceControlImpl10.toGestureSettings(
                                arrayList3));

                        gestureList = dLRGestureInfo;
                    }

                    // Tagged with the dynamic LR gesture status id before delivery.
                    gestureList.setMessageId(
                        LorvevelMessageID.DYNAMIC_LR_GESTURE_STATUS);

                    LorvevelStatusCode lorvevelStatusCode = LorvevelStatusCode.STATUS_SUCCESS;

                    BisResultListener largerResultUpdate = flowRequest10.resultListener;

                    boolean z;
                    // The result goes only to resultListener with STATUS_SUCCESS, since
                    // completeFlow is not called on this path; a null listener just produces an
                    // info log line.
                    if (largerResultUpdate != null) {

                        (largerResultUpdate).onResult(lorvevelStatusCode,
                            gestureList);

                        z = true;
                    } else
                        z = false;

                    if (!z) {
                        logger.i(
                            tag,
                            "ResultUpdate is null, it is old architecture flow.");
                    }

                } catch (Exception e) {
                    LogHelper.t(
                        logger,
                        e,
                        deviceControlImpl10,
                        flowRequest10);
                    return;
                }
                return;
            default:
                // Unknown kinds complete the flow with the stateType short widened to int.
                DeviceControlImpl deviceControlImpl11 = this.device;
                FlowRequest flowRequest11 = this.request;
                try {
                    deviceControlImpl11.completeFlow(
                        flowRequest11,
                        (byte) 0,
                        (int) baseRequest.getShort("stateType"));
                } catch (Exception e) {
                    LogHelper.t(
                        deviceControlImpl11.logger,
                        e,
                        deviceControlImpl11,
                        flowRequest11);
                }
        }

    }
}
