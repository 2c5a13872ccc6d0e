/*
 * Translates the device's raw notifications into the SDK's message objects and queues
 * device-control requests. onObjectResult branches on a module id, checks the payload length where
 * the code does so, decodes the bytes into LorvevelBaseMsg content, and passes the result to
 * updateGlobalResult. LE Audio group reports are held in leAudioGroup. A 500 ms TimeoutTask is
 * then scheduled, and it is cancelled if a metadata notification arrives first, which fills in the
 * group and sends it. The listener callbacks report through updateResult, and only while
 * flowManager's running flow has the matching command type. The request methods build a
 * FlowRequest, or queue stages on an MmiManager and poll that manager's queue.
 */
package app.lorvevel.control;

import app.lorvevel.mmi.TimeoutTask;
import app.anc.AncUserTriggerData;
import app.anc.EnvironmentDetectionData;
import app.audio.DeviceConnector;
import app.bluetooth.control.BaseControl;
import app.callback.MmiManager;
import app.callback.ResponseCallback;
import app.command.MmiStage;
import app.command.MmiStageCommand;
import app.earcanal.EarCanalListener;
import app.earcanal.EnvironmentDetectionManager;
import app.flow.FlowEntry;
import app.mmi.MmiSimpleCommand;
import app.protocol3.ProtocolCallbacks;
import app.util.ByteUtils;
import app.util.LogUtil;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelAdaptiveEqInfo;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelEnvironmentDetectionInfo;
import com.lorvevel.sdk.api.message.LorvevelGroupChatContextInfo;
import com.lorvevel.sdk.api.message.LorvevelGroupChatInfo;
import com.lorvevel.sdk.api.message.LorvevelGroupChatListInfo;
import com.lorvevel.sdk.api.message.LorvevelLeAudioBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelLeAudioGroup;
import com.lorvevel.sdk.api.message.LorvevelLeAudioMetadata;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroup;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroupBisInfo;
import com.lorvevel.sdk.api.message.LorvevelWindInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.DeviceType;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class DeviceControlImpl extends BaseControl implements LorvevelDeviceControl, ProtocolCallbacks, ResponseCallback, FlowEntry, EarCanalListener {
    /**
     * Shared by the 8705 and 8714 branches of onObjectResult. It is cancelled and replaced each
     * time a new group report arrives, so only one pending timeout exists at a time.
     */
    public Timer timer;
    /**
     * The task scheduled on timer. It is kept so the 8714 branch can cancel it after cancelling
     * the Timer itself.
     */
    public TimeoutTask statusListener;
    public final String logTag;
    public final LorvevelLogger logger3;
    /**
     * Volatile because it is read on notification callbacks. When true, the agent and partner
     * values are passed in swapped order to LorvevelEnvironmentDetectionInfo, and the adaptive EQ
     * bytes are swapped unless the device is a HEADSET.
     */
    public volatile boolean agentIsRight;
    public final LorvevelAncSettings ancSettings;
    /**
     * Set by the 8705 branch. While it is non-null, metadata notifications (8714) are merged into
     * it and BIG sync ids (8706) are stored instead of sent.
     */
    public LorvevelLeAudioGroup leAudioGroup;
    public final SdkManager flowManager;
    public final DeviceConnector connector;
    public final MmiManager ancCommander;
    public final MmiManager ancChannel;
    public final EnvironmentDetectionManager environmentDetectionManager;

    /**
     * Queues two stages on ancChannel, a state stage and then a level stage, with the same
     * commandId and commandType but different MmiStageCommand variants (4 and 3). pollStageQueue
     * is called after each offer, so the state stage is queued before the level stage is added.
     */
    public final void getSidetoneStatus() {
        LorvevelLogger lorvevelLogger = this.logger3;
        String str = this.logTag;
        lorvevelLogger.d(str, "function = " + "doGetSidetoneStatus" + "-begin");
        MmiManager mmiManager = this.ancChannel;
        ConcurrentLinkedQueue stageQueue = mmiManager.stageQueue;
        MmiStage stateStage = new MmiStageCommand(mmiManager, 4);
        stateStage.name = "MmiStageGetSidetoneState";
        stateStage.commandId = 11395;
        stateStage.commandType = 91;
        stageQueue.offer(stateStage);
        mmiManager.pollStageQueue();
        ConcurrentLinkedQueue concurrentLinkedQueue = mmiManager.stageQueue;
        MmiStage levelStage = new MmiStageCommand(mmiManager, 3);
        levelStage.name = "MmiStageGetSidetoneLevel";
        levelStage.commandId = 11395;
        levelStage.commandType = 91;
        concurrentLinkedQueue.offer(levelStage);
        mmiManager.pollStageQueue();
        lorvevelLogger.d(str, "function = " + "doGetSidetoneStatus" + "-end");
    }

    /**
     * Filled from byte 7 of an 8706 notification only while leAudioGroup is set. Otherwise that
     * value is sent directly as LEAUDIO_BIG_SYNC.
     */
    public Integer bigSyncId;

    /**
     * Decodes one notification per call, chosen by module id. Each matched branch returns after
     * posting at most one message through updateGlobalResult. Ids that match no branch are ignored
     * without a message. Branches with an explicit length check silently drop short payloads. The
     * LE Audio and group-chat branches catch parse exceptions instead, and still post or store
     * whatever was built before the failure.
     */
    @Override
    public final void onObjectResult(int i, Object obj) {
        if (i == LorvevelNotifyModuleId.NOTIFY_ANC_STATUS.getValue()) {
            // Needs at least 4 bytes. Byte 0 is stored as the passthrough filter and byte 3 is the
            // mode; bytes 1 and 2 are not read here.
            byte[] bArr = (byte[]) obj;
            if (bArr.length < 4) {
                return;
            }
            this.ancSettings.setAncPassthruFilter(bArr[0]);
            // The filter is read back through getAncFilter after byte 0 has been stored, so it
            // reflects the value just written.
            int filter = getAncFilter();
            LinkedList<LorvevelAncSettings> linkedList = new LinkedList<>();
            LorvevelAncSettings settings = new LorvevelAncSettings();
            settings.setFilter(filter);
            settings.setAncMode(bArr[3]);
            // The gain depends on the filter family. ANC1 to ANC4 take the stored ANC gain, every
            // passthrough variant takes the stored passthrough gain, and any other filter, for
            // example one that is off, reports 0.0.
            if (filter == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()
                    || filter == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal()
                    || filter == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal()
                    || filter == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
                settings.setGain(this.ancSettings.getAncGain());
            } else if (filter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal()
                    || filter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal()
                    || filter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal()
                    || filter == LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough1.ordinal()
                    || filter == LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough2.ordinal()
                    || filter == LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough3.ordinal()
                    || filter == LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough1.ordinal()
                    || filter == LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough2.ordinal()
                    || filter == LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough3.ordinal()) {
                settings.setGain(this.ancSettings.getPassthruGain());
            } else {
                settings.setGain(0.0);
            }
            linkedList.add(settings);
            LorvevelAncStatusMsg ancStatusMsg = new LorvevelAncStatusMsg(linkedList);
            // Only one settings entry is ever put in the list, even though LorvevelAncStatusMsg
            // takes a list.
            this.updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, ancStatusMsg);
            return;
        }
        // Unlike onEnvironmentDetection, this branch posts globally and does not check which flow
        // is running. It applies the same agentIsRight ordering of the last two values.
        if (i == LorvevelNotifyModuleId.NOTIFY_ENVIRONMENT_DETECTION_INFO.getValue()) {
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            EnvironmentDetectionData environmentDetectionData = (EnvironmentDetectionData) obj;
            if (this.agentIsRight) {
                lorvevelBaseMsg.setMsgContent(new LorvevelEnvironmentDetectionInfo(environmentDetectionData.status, environmentDetectionData.level, environmentDetectionData.threshold, environmentDetectionData.partnerValue, environmentDetectionData.agentValue));
            } else {
                lorvevelBaseMsg.setMsgContent(new LorvevelEnvironmentDetectionInfo(environmentDetectionData.status, environmentDetectionData.level, environmentDetectionData.threshold, environmentDetectionData.agentValue, environmentDetectionData.partnerValue));
            }
            this.updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            return;
        }
        // Needs 2 bytes. A HEADSET always keeps the byte order. Otherwise the bytes are swapped
        // when agentIsRight: for example [3, 7] becomes LorvevelAdaptiveEqInfo(7, 3).
        if (i == LorvevelNotifyModuleId.NOTIFY_ADAPTIVE_EQ_INDEX.getValue()) {
            byte[] bArr2 = (byte[]) obj;
            if (bArr2.length < 2) {
                return;
            }
            LorvevelAdaptiveEqInfo lorvevelAdaptiveEqInfo = SdkManager.instance.deviceType == DeviceType.HEADSET ? new LorvevelAdaptiveEqInfo(bArr2[0], bArr2[1]) : this.agentIsRight ? new LorvevelAdaptiveEqInfo(bArr2[1], bArr2[0]) : new LorvevelAdaptiveEqInfo(bArr2[0], bArr2[1]);
            LorvevelBaseMsg lorvevelBaseMsg2 = new LorvevelBaseMsg();
            lorvevelBaseMsg2.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_INDEX);
            lorvevelBaseMsg2.setMsgContent(lorvevelAdaptiveEqInfo);
            this.updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg2);
            return;
        }
        if (i == LorvevelNotifyModuleId.NOTIFY_WIND_INFO.getValue()) {
            byte[] bArr3 = (byte[]) obj;
            // speed bytes at 0..1 and a status byte at 2
            if (bArr3.length < 3) {
                return;
            }
            // Bytes 1 and 0 are combined by ByteUtils.toShort and then divided by 100, so a
            // combined value of 1234 gives a speed of 12.34. Byte 2 is passed through unchanged.
            LorvevelWindInfo lorvevelWindInfo = new LorvevelWindInfo(ByteUtils.toShort(bArr3[1], bArr3[0]) / 100.0d, bArr3[2]);
            LorvevelBaseMsg lorvevelBaseMsg3 = new LorvevelBaseMsg();
            lorvevelBaseMsg3.setMessageId(LorvevelMessageID.WIND_INFO);
            lorvevelBaseMsg3.setMsgContent(lorvevelWindInfo);
            this.updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg3);
            return;
        }
        // Broadcast source report. Byte 6 is the scan status, byte 7 the address type, bytes 8 to
        // 13 the address, 14 the advertising SID, 15 the RSSI and 16 a data length. There is no
        // length check: a short payload throws, the exception is caught, and a partly filled
        // source is still posted.
        if (i == 8704) {
            byte[] bArr4 = (byte[]) obj;
            LorvevelBaseMsg lorvevelBaseMsg4 = new LorvevelBaseMsg();
            lorvevelBaseMsg4.setMessageId(LorvevelMessageID.LEAUDIO_BROADCAST_SOURCE);
            String str = this.logTag;
            LorvevelLogger lorvevelLogger = this.logger3;
            LorvevelLeAudioBroadcastSource lorvevelLeAudioBroadcastSource = new LorvevelLeAudioBroadcastSource();
            try {
                byte b = bArr4[6];
                byte b2 = bArr4[7];
                byte[] copyOfRange = Arrays.copyOfRange(bArr4, 8, 14);
                // the address arrives in reverse byte order
                int i8 = 0;
                // Swaps ends toward the middle. For 6 bytes this swaps positions 0 and 5, 1 and 4,
                // then 2 and 3, so [A,B,C,D,E,F] becomes [F,E,D,C,B,A].
                for (int last = copyOfRange.length - 1; i8 < last; i8++, last--) {
                    byte b3 = copyOfRange[i8];
                    copyOfRange[i8] = copyOfRange[last];
                    copyOfRange[last] = b3;
                }
                lorvevelLeAudioBroadcastSource.scanStatus = b;
                lorvevelLogger.d(str, "scanStatus= " + lorvevelLeAudioBroadcastSource.scanStatus);
                lorvevelLeAudioBroadcastSource.addrType = b2;
                lorvevelLogger.d(str, "addrType= " + lorvevelLeAudioBroadcastSource.addrType);
                lorvevelLeAudioBroadcastSource.addr = copyOfRange;
                String c = ByteUtils.joinHex(":", copyOfRange);
                lorvevelLeAudioBroadcastSource.addrStr = c;
                lorvevelLogger.d(str, "addrStr= " + c);
                lorvevelLeAudioBroadcastSource.advertisingSid = bArr4[14];
                lorvevelLogger.d(str, "advertisingSid= " + lorvevelLeAudioBroadcastSource.advertisingSid);
                lorvevelLeAudioBroadcastSource.rssi = bArr4[15];
                lorvevelLogger.d(str, "rssi= " + lorvevelLeAudioBroadcastSource.rssi);
                lorvevelLogger.d(str, "data length= " + ((int) bArr4[16]));
                // Byte 16 only decides whether data is present. When it is positive, everything
                // from index 17 to the end of the payload goes to parsePbpInfo, not just that many
                // bytes. A value of zero or a negative byte leaves pbpInfo null.
                if (bArr4[16] > 0) {
                    byte[] copyOfRange2 = Arrays.copyOfRange(bArr4, 17, bArr4.length);
                    lorvevelLogger.d(str, "data= " + ByteUtils.joinHex("", copyOfRange2));
                    lorvevelLeAudioBroadcastSource.pbpInfo = parsePbpInfo(copyOfRange2);
                } else {
                    lorvevelLeAudioBroadcastSource.pbpInfo = null;
                }
            } catch (Exception e) {
                lorvevelLogger.e(e);
            }
            lorvevelBaseMsg4.setMsgContent(lorvevelLeAudioBroadcastSource);
            this.updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg4);
            return;
        }
        // Group report, decoded field by field with a running offset. Byte 6 is the sync status
        // and byte 7 the subgroup count; subgroups start at offset 8. A negative count byte throws
        // on the array size and is caught, and the group is still stored with no subgroups set.
        if (i == 8705) {
            byte[] bArr5 = (byte[]) obj;
            LorvevelLeAudioGroup lorvevelLeAudioGroup = new LorvevelLeAudioGroup();
            try {
                lorvevelLeAudioGroup.syncStatus = bArr5[6];
                byte i9 = bArr5[7];
                LorvevelLeAudioSubGroup[] lorvevelLeAudioSubGroupArr = new LorvevelLeAudioSubGroup[i9];
                lorvevelLeAudioGroup.subGroups = lorvevelLeAudioSubGroupArr;
                int i10 = 8;
                for (int i11 = 0; i11 < i9; i11++) {
                    LorvevelLeAudioSubGroup lorvevelLeAudioSubGroup = new LorvevelLeAudioSubGroup();
                    // Subgroup layout: an index byte, a 5-byte codec id, then a config length byte
                    // followed by that many config bytes. For example, a subgroup at offset 8 with
                    // config length 3 has its codec id at 9 to 13, its length at 14, its config at
                    // 15 to 17, and a BIS flag byte at 18.
                    lorvevelLeAudioSubGroup.index = bArr5[i10];
                    lorvevelLeAudioSubGroup.codecId = Arrays.copyOfRange(bArr5, i10 + 1, i10 + 6);
                    int i12 = i10 + 7;
                    int i13 = bArr5[i10 + 6];
                    if (i13 > 0) {
                        int i14 = i12 + i13;
                        lorvevelLeAudioSubGroup.codecConfig = parseCodecConfig(Arrays.copyOfRange(bArr5, i12, i14));
                        i12 = i14;
                    }
                    int i15 = i12 + 1;
                    int i16 = bArr5[i12];
                    // A BIS section exists only if the byte at i12 is positive. In that case the
                    // BIS count is at i12+1 and the entries start at i12+2. If the byte is zero,
                    // no count byte follows, and the next subgroup starts at i12+1.
                    if (i16 > 0) {
                        int i17 = 2 + i12;
                        byte b6 = bArr5[i15];
                        lorvevelLeAudioSubGroup.bisInfos = new LorvevelLeAudioSubGroupBisInfo[b6];
                        for (int i18 = 0; i18 < b6; i18++) {
                            LorvevelLeAudioSubGroupBisInfo lorvevelLeAudioSubGroupBisInfo = new LorvevelLeAudioSubGroupBisInfo();
                            lorvevelLeAudioSubGroupBisInfo.index = bArr5[i17];
                            byte b7 = bArr5[i17 + 1];
                            // Each BIS entry is an index byte and a length byte, followed by that
                            // many channel codec bytes when the length is positive. The offset
                            // moves past both header bytes even when there is no data.
                            i17 += 2;
                            if (b7 > 0) {
                                lorvevelLeAudioSubGroupBisInfo.channelCodecData = Arrays.copyOfRange(bArr5, i17, i17 + b7);
                                i17 += b7;
                            }
                            lorvevelLeAudioSubGroup.bisInfos[i18] = lorvevelLeAudioSubGroupBisInfo;
                        }
                        i15 = i17;
                    }
                    lorvevelLeAudioSubGroupArr[i11] = lorvevelLeAudioSubGroup;
                    i10 = i15;
                }
            } catch (Exception e2) {
                this.logger3.e(e2);
            }
            // The group is stored even if parsing stopped part way. Unparsed subgroup slots stay
            // null, and the 8714 merge skips them.
            this.leAudioGroup = lorvevelLeAudioGroup;
            // Any pending timeout is cancelled first, so repeated group reports restart the 500 ms
            // window instead of piling up timers.
            Timer timer = this.timer;
            if (timer != null) {
                timer.cancel();
                this.timer = null;
            }
            TimerTask timerTask = this.statusListener;
            if (timerTask != null) {
                timerTask.cancel();
                this.statusListener = null;
            }
            Timer timer2 = new Timer();
            this.timer = timer2;
            TimeoutTask timeoutTask = new TimeoutTask(this, 8);
            this.statusListener = timeoutTask;
            // Fires once after 500 ms unless an 8714 notification cancels it first.
            timer2.schedule(timeoutTask, 500L);
            return;
        }
        // Metadata report. It is ignored entirely unless a group from an earlier 8705 report is
        // held.
        if (i == 8714) {
            int i19 = 8;
            if (this.leAudioGroup != null) {
                // Cancelling here keeps the pending timeout task from running once metadata has
                // arrived.
                Timer timer3 = this.timer;
                if (timer3 != null) {
                    timer3.cancel();
                    this.timer = null;
                }
                TimerTask timerTask2 = this.statusListener;
                if (timerTask2 != null) {
                    timerTask2.cancel();
                    this.statusListener = null;
                }
                byte[] bArr6 = (byte[]) obj;
                String str2 = this.logTag;
                LorvevelLogger lorvevelLogger2 = this.logger3;
                LorvevelLeAudioMetadata[] lorvevelLeAudioMetadataArr = new LorvevelLeAudioMetadata[0];
                try {
                    // Byte 7 is the metadata entry count, and entries start at offset 8. Each
                    // entry has a subgroup id byte, a length byte, and then that many bytes of
                    // entries. A length of zero or a negative length leaves that subgroup's map
                    // empty.
                    byte metadataCount = bArr6[7];
                    lorvevelLeAudioMetadataArr = new LorvevelLeAudioMetadata[metadataCount];
                    for (int i20 = 0; i20 < metadataCount; i20++) {
                        byte b8 = bArr6[i19];
                        byte b9 = bArr6[i19 + 1];
                        i19 += 2;
                        HashMap hashMap = new HashMap();
                        if (b9 > 0) {
                            int i21 = b9 + i19;
                            byte[] copyOfRange3 = Arrays.copyOfRange(bArr6, i19, i21);
                            int i22 = 0;
                            // length-type-value entries
                            while (i22 < copyOfRange3.length) {
                                byte b10 = copyOfRange3[i22];
                                int i23 = i22 + 1;
                                byte b11 = copyOfRange3[i23];
                                i22 += 2;
                                // The length byte covers the type byte plus the value. With L=3 at
                                // position p, the type is at p+1, the value is the two bytes at
                                // p+2 and p+3, and the next entry begins at p+4.
                                int i24 = i23 + b10;
                                byte[] copyOfRange4 = Arrays.copyOfRange(copyOfRange3, i22, i24);
                                // The map is keyed by type, so a repeated type in one entry keeps
                                // only its last value.
                                hashMap.put((int) b11, copyOfRange4);
                                lorvevelLogger2.d(str2, LogUtil.logAndBuild(lorvevelLogger2, str2, "L= " + ((int) b10), "T= ").append(ByteUtils.byteToHex(b11)).toString());
                                LogUtil.appendHexAndLog(copyOfRange4, "", new StringBuilder("V= "), lorvevelLogger2, str2);
                                i22 = i24;
                            }
                            i19 = i21;
                        }
                        lorvevelLeAudioMetadataArr[i20] = new LorvevelLeAudioMetadata(b8, hashMap);
                    }
                } catch (Exception e4) {
                    lorvevelLogger2.e(e4);
                }
                // Matching is by position, not by searching. Metadata i is applied to subgroup i
                // only when subgroup i's index equals that metadata's subgroup id. With 2 metadata
                // entries and 3 subgroups, only the first two positions are checked.
                LorvevelLeAudioSubGroup[] subGroups = this.leAudioGroup.subGroups;
                int matchCount = subGroups == null ? 0 : Math.min(lorvevelLeAudioMetadataArr.length, subGroups.length);
                for (int i25 = 0; i25 < matchCount; i25++) {
                    LorvevelLeAudioSubGroup lorvevelLeAudioSubGroup2 = subGroups[i25];
                    if (lorvevelLeAudioSubGroup2 != null && lorvevelLeAudioMetadataArr[i25] != null && lorvevelLeAudioSubGroup2.index == lorvevelLeAudioMetadataArr[i25].subGroupId) {
                        lorvevelLeAudioSubGroup2.metadata = lorvevelLeAudioMetadataArr[i25].metadata;
                    }
                }
                // The group is sent even if some or all metadata failed to match or parse.
                sendLeAudioGroup();
                return;
            }
            return;
        }
        // Needs at least 8 bytes. Byte 7 is either kept for a pending group or posted as
        // LEAUDIO_BIG_SYNC, never both.
        if (i == 8706) {
            byte[] bArr7 = (byte[]) obj;
            if (bArr7.length < 8) {
                return;
            }
            if (this.leAudioGroup != null) {
                this.bigSyncId = Integer.valueOf(bArr7[7]);
                return;
            }
            LorvevelBaseMsg lorvevelBaseMsg5 = new LorvevelBaseMsg();
            lorvevelBaseMsg5.setMessageId(LorvevelMessageID.LEAUDIO_BIG_SYNC);
            lorvevelBaseMsg5.setMsgContent(Integer.valueOf(bArr7[7]));
            this.updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg5);
            return;
        }
        // Needs 7 bytes; byte 6 is posted as an Integer.
        if (i == 8707) {
            byte[] bArr8 = (byte[]) obj;
            if (bArr8.length < 7) {
                return;
            }
            LorvevelBaseMsg lorvevelBaseMsg6 = new LorvevelBaseMsg();
            lorvevelBaseMsg6.setMessageId(LorvevelMessageID.LEAUDIO_BIS_TERMINATED);
            lorvevelBaseMsg6.setMsgContent(Integer.valueOf(bArr8[6]));
            this.updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg6);
            return;
        }
        // Needs 7 bytes. Byte 6 is posted as a Boolean that is true for any nonzero value.
        if (i == 8713) {
            byte[] bArr9 = (byte[]) obj;
            if (bArr9.length < 7) {
                return;
            }
            LorvevelBaseMsg lorvevelBaseMsg7 = new LorvevelBaseMsg();
            lorvevelBaseMsg7.setMessageId(LorvevelMessageID.LEAUDIO_BIG_INFO);
            lorvevelBaseMsg7.setMsgContent(Boolean.valueOf(bArr9[6] != 0));
            this.updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg7);
            return;
        }
        // Group chat list. Byte 6 is the maximum group count and byte 7 the current count; entries
        // start at offset 8. Entries are read until the offset reaches the payload end, not by the
        // count byte. A payload of 120 bytes yields entries at offsets 8 and 64.
        if (i == 8965) {
            byte[] bArr10 = (byte[]) obj;
            LorvevelBaseMsg lorvevelBaseMsg8 = new LorvevelBaseMsg();
            lorvevelBaseMsg8.setMessageId(LorvevelMessageID.GROUP_CHAT_NOTIFY_LIST_INFO);
            String str3 = this.logTag;
            LorvevelLogger lorvevelLogger3 = this.logger3;
            LorvevelGroupChatListInfo lorvevelGroupChatListInfo = new LorvevelGroupChatListInfo();
            try {
                byte b12 = bArr10[6];
                lorvevelLogger3.d(str3, "maxGroupNum = " + ((int) b12));
                byte b13 = bArr10[7];
                lorvevelLogger3.d(str3, "currentGroupNum = " + ((int) b13));
                ArrayList<LorvevelGroupChatInfo> arrayList = new ArrayList<>();
                int i27 = 8;
                // each group entry takes 56 bytes
                while (i27 < bArr10.length) {
                    byte b14 = bArr10[i27];
                    lorvevelLogger3.d(str3, "role = " + ((int) b14));
                    byte b15 = bArr10[i27 + 1];
                    lorvevelLogger3.d(str3, "groupIndex = " + ((int) b15));
                    byte b19 = bArr10[i27 + 2];
                    lorvevelLogger3.d(str3, "packed = " + ((int) b19));
                    byte b16 = bArr10[i27 + 3];
                    lorvevelLogger3.d(str3, "state = " + ((int) b16));
                    // Entry layout: role, group index, packed byte and state at +0 to +3; two
                    // 4-byte ids at +4 and +8; max speaker at +12; address type at +13; a 6-byte
                    // address at +14; 4 reserved bytes at +20; a 32-byte name at +24.
                    int i32 = i27 + 12;
                    int f = ByteUtils.bytesToInt(Arrays.copyOfRange(bArr10, i27 + 4, i27 + 8));
                    lorvevelLogger3.d(str3, "localGcid = " + f);
                    int f2 = ByteUtils.bytesToInt(Arrays.copyOfRange(bArr10, i27 + 8, i32));
                    lorvevelLogger3.d(str3, "gchGcid = " + f2);
                    byte b17 = bArr10[i32];
                    lorvevelLogger3.d(str3, "maxSpeaker = " + ((int) b17));
                    byte b18 = bArr10[i27 + 13];
                    lorvevelLogger3.d(str3, "addressType = " + ((int) b18));
                    byte[] copyOfRange5 = Arrays.copyOfRange(bArr10, i27 + 14, i27 + 20);
                    lorvevelLogger3.d(str3, "addressHex = " + ByteUtils.bytesToHex(copyOfRange5));
                    byte[] copyOfRange6 = Arrays.copyOfRange(bArr10, i27 + 20, i27 + 24);
                    lorvevelLogger3.d(str3, "reservedHex = " + ByteUtils.bytesToHex(copyOfRange6));
                    byte[] copyOfRange7 = Arrays.copyOfRange(bArr10, i27 + 24, i27 + 56);
                    lorvevelLogger3.d(str3, "groupNameHex = " + ByteUtils.bytesToHex(copyOfRange7));
                    // The name is decoded from all 32 bytes, so any padding bytes stay in the
                    // logged string.
                    lorvevelLogger3.d(str3, "groupNameString = " + new String(copyOfRange7, StandardCharsets.UTF_8));
                    arrayList.add(new LorvevelGroupChatInfo(b14, b15, b19, b16, f, f2, b17, b18, copyOfRange5, copyOfRange6, copyOfRange7));
                    i27 += 56;
                }
                // Built only after the loop finishes. If any entry throws, the default-constructed
                // list info is posted, and entries already parsed are dropped.
                lorvevelGroupChatListInfo = new LorvevelGroupChatListInfo(b12, b13, arrayList);
            } catch (Exception e3) {
                lorvevelLogger3.e(e3);
            }
            lorvevelBaseMsg8.setMsgContent(lorvevelGroupChatListInfo);
            this.updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg8);
            return;
        }
        // Unrecognised device notifications are forwarded with the raw payload as content.
        if (i == LorvevelNotifyModuleId.NOTIFY_UNKNOWN.getValue()) {
            LorvevelBaseMsg lorvevelBaseMsg9 = new LorvevelBaseMsg();
            lorvevelBaseMsg9.setMessageId(LorvevelMessageID.UNKNOWN_NOTIFY_FROM_DEVICE);
            lorvevelBaseMsg9.setMsgContent((byte[]) obj);
            this.updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg9);
        }
    }

    /**
     * Delegates to ancCommander, with log lines around the call.
     */
    public final void getSmartSwitchStatus2() {
        String str = this.logTag;
        LorvevelLogger lorvevelLogger = this.logger3;
        lorvevelLogger.d(str, "function = " + "doGetSmartSwitchStatus" + "-begin");
        this.ancCommander.getSmartSwitchStatus();
        lorvevelLogger.d(str, "function = " + "doGetSmartSwitchStatus" + "-end");
    }

    /**
     * Packs the three arguments into the request params under fixed keys, sets the start and
     * result handlers, and hands the request to flowManager. When it runs is up to flowManager.
     */
    @Override // com.lorvevel.sdk.api.control.LorvevelDeviceControl
    public final void addGroupChatInfo(int active, int role, LorvevelGroupChatContextInfo info, LorvevelDeviceListener listener) {
        HashMap map = new HashMap();
        map.put("KEY_GROUP_CHAT_ADD_INFO_ACTIVE", Integer.valueOf(active));
        map.put("KEY_GROUP_CHAT_ADD_INFO_ROLE", Integer.valueOf(role));
        map.put("KEY_GROUP_CHAT_ADD_INFO_CONTEXT_INFO", info);
        FlowRequest request = new FlowRequest(CommandType.ADD_GROUP_CHAT_INFO, LorvevelMessageID.GROUP_CHAT_ADD_INFO, map, listener);
        request.startHandler = new LorvevelFlowHandler(this, 23);
        request.resultHandler = new LorvevelFlowHandler(this, 18);
        this.flowManager.addFlow(request);
    }

    /**
     * Acts only while the running flow is START_ANC_USER_TRIGGER; otherwise the data is dropped.
     * It reports through updateResult, which is tied to that running flow, unlike the global
     * notifications in onObjectResult.
     */
    @Override
    public final void onAncUserTriggerStatus(AncUserTriggerData ancUserTriggerData) {
        // h is built from two zero bytes and, divided by 100, supplies both the level and the
        // threshold of the environment data below.
        short h = ByteUtils.toShort((byte) 0, (byte) 0);
        FlowRequest flowRequest = this.flowManager.runningFlow;
        if (flowRequest != null && flowRequest.type == CommandType.START_ANC_USER_TRIGGER) {
            LorvevelAncUserTriggerSettings lorvevelAncUserTriggerSettings = new LorvevelAncUserTriggerSettings();
            lorvevelAncUserTriggerSettings.setStatus(ancUserTriggerData.status);
            lorvevelAncUserTriggerSettings.setFilter(ancUserTriggerData.filter);
            lorvevelAncUserTriggerSettings.setLeftAncOffset(ancUserTriggerData.leftOffset);
            lorvevelAncUserTriggerSettings.setLeftAncData(ancUserTriggerData.leftData);
            lorvevelAncUserTriggerSettings.setRightAncOffset(ancUserTriggerData.rightOffset);
            lorvevelAncUserTriggerSettings.setRightAncData(ancUserTriggerData.rightData);
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
            lorvevelBaseMsg.setMsgContent(lorvevelAncUserTriggerSettings);
            this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            double d = h / 100.0d;
            short h2 = ByteUtils.toShort((byte) 32, (byte) -84);
            EnvironmentDetectionData environmentDetectionData = new EnvironmentDetectionData(0, d, d, h, h2);
            String str = this.logTag;
            this.logger3.d(str, "notifyUpdateDeviceData: module id = 300");
            // Sent after the trigger status, and only inside this branch, so the environment
            // notification under module id 300 follows each accepted trigger status.
            this.environmentDetectionManager.notifyHub.notifyUpdateDeviceData(300, environmentDetectionData);
        }
    }

    /**
     * Delegates to ancChannel, with log lines around the call.
     */
    public final void getTouchStatus2() {
        String str = this.logTag;
        LorvevelLogger lorvevelLogger = this.logger3;
        lorvevelLogger.d(str, "function = " + "doGetTouchStatus" + "-begin");
        this.ancChannel.getTouchEnableStatus();
        lorvevelLogger.d(str, "function = " + "doGetTouchStatus" + "-end");
    }

    /**
     * Acts only while the running flow is GET_ENVIRONMENT_DETECTION_INFO. It uses the same
     * agentIsRight ordering as the global branch in onObjectResult.
     */
    @Override
    public final void onEnvironmentDetection(EnvironmentDetectionData environmentDetectionData) {
        this.logger3.d(this.logTag, "function = notifyEnvironmentDetectionInfo");
        FlowRequest flowRequest = this.flowManager.runningFlow;
        if (flowRequest != null && flowRequest.type == CommandType.GET_ENVIRONMENT_DETECTION_INFO) {
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            if (this.agentIsRight) {
                lorvevelBaseMsg.setMsgContent(new LorvevelEnvironmentDetectionInfo(environmentDetectionData.status, environmentDetectionData.level, environmentDetectionData.threshold, environmentDetectionData.partnerValue, environmentDetectionData.agentValue));
            } else {
                lorvevelBaseMsg.setMsgContent(new LorvevelEnvironmentDetectionInfo(environmentDetectionData.status, environmentDetectionData.level, environmentDetectionData.threshold, environmentDetectionData.agentValue, environmentDetectionData.partnerValue));
            }
            this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
    }

    /**
     * Confirms the set by echoing back the interval the request was started with, not a value read
     * from the device. If that key was never put in the params, the message content is null.
     */
    @Override
    public final void notifySetAutoPowerOffStatus() {
        String str = this.logTag;
        LorvevelLogger lorvevelLogger = this.logger3;
        lorvevelLogger.d(str, "function = notifySetAutoPowerOffStatus");
        SdkManager sdkManager = this.flowManager;
        if (sdkManager.runningFlow == null) {
            lorvevelLogger.d(str, "error = mRunningFlow is null");
        } else {
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.AUTO_POWER_OFF);
            Integer interval = (Integer) sdkManager.runningFlow.params.get("AUTO_POWER_OFF_INTERVAL");
            lorvevelBaseMsg.setMsgContent(interval);
            this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
    }

    /**
     * getDeviceStatus is called on ancCommander before the MmiSimpleCommand is queued and the
     * queue is polled.
     */
    public final void getTwsConnectStatus2() {
        String str = this.logTag;
        LorvevelLogger lorvevelLogger = this.logger3;
        lorvevelLogger.d(str, "function = " + "doGetTwsConnectStatus" + "-begin");
        MmiManager mmiManager = this.ancCommander;
        mmiManager.getDeviceStatus();
        mmiManager.stageQueue.offer(new MmiSimpleCommand(mmiManager));
        mmiManager.pollStageQueue();
        lorvevelLogger.d(str, "function = " + "doGetTwsConnectStatus" + "-end");
    }

    /**
     * Same request pattern as addGroupChatInfo, but without params and with its own pair of
     * handlers.
     */
    @Override // com.lorvevel.sdk.api.control.LorvevelDeviceControl
    public final void checkGroupChatCapability(LorvevelDeviceListener listener) {
        FlowRequest flowRequest = new FlowRequest(CommandType.CHECK_GROUP_CHAT_CAPABILITY, LorvevelMessageID.GROUP_CHAT_CHECK_CAPABILITY, listener);
        flowRequest.startHandler = new LorvevelFlowHandler(this, 12);
        flowRequest.resultHandler = new LorvevelFlowHandler(this, 21);
        this.flowManager.addFlow(flowRequest);
    }
}
