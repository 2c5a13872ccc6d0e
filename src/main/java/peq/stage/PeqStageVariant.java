/*
 * Acts as many PEQ stages in one class, chosen by the variant number fixed at construction. The
 * constructor sets the tag and command id from that number, and buildCommand and onReceive switch
 * on the same number. The stages share PeqState, so their order matters. Variant 3 fills
 * audioPathId and audioPathTable. Variant 5 sends that path id and stores the returned table
 * through writePeqSubsets. The default build branch, used by variant 10, merges state.subset into
 * those subsets under audioPathId. Reply handlers set done or failed, and several only log
 * exceptions, which leaves the stage pending.
 */
package peq.stage;


import app.bytes.BytePair;
import app.lorvevel.control.PeqFlowEventHandler;
import com.lorvevel.liblogger.LorvevelLogger;
import debug.DebugLog;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import log.LogUtil;
import packet.Packet;
import app.lorvevel.peq.LorvevelPeqSettings;
import app.lorvevel.peqdata.PeqState;
import util.ByteUtils;

public class PeqStageVariant extends PeqStage {
    /**
     * Set once in the constructor. Every switch below keys on it, so a value's constructor, build
     * and reply branches must agree.
     */
    public final int variant;

    public PeqStageVariant(LorvevelPeqSettings settings, int variant) {
        super(settings);
        this.variant = variant;
        // Unlisted values, including 0, fall to the default: tag PeqStageGetAvaDst and command
        // 0x0D00. Variant 4 changes neither field and keeps them as they are after super().
        // Variants 6, 7, 9 and 10 only set command 0x0A01.
        switch (variant) {
            case 1:
                tag = "";
                commandId = 0x0901;
                break;
            case 2:
                tag = "PeqStageHostAudioSaveStatus";
                commandId = 0x09FD;
                break;
            case 3:
                tag = "PeqStageReadAudiPath";
                commandId = 0x0A00;
                break;
            case 5:
                tag = "PeqStageReadPeqSubset";
                commandId = 0x0A00;
                break;
            case 8:
                tag = "PeqStageSaveUiExtData";
                commandId = 0x0A01;
                break;
            case 4:
                break;
            case 6:
            case 7:
            case 9:
            case 10:
                commandId = 0x0A01;
                break;
            default:
                tag = "PeqStageGetAvaDst";
                commandId = 0x0D00;
        }
    }

    @Override
    public final Packet buildCommand() {
        LorvevelLogger logger = this.logger;
        PeqState state = this.state;

        switch (variant) {
            case 0:
                // Variant 0 sends a bare request built from the command id alone, with no data set
                // here.
                return new Packet(commandId);
            case 1: {
                Packet commandPacket = new Packet(null, (byte) 90, commandId);
                // The payload is two zero bytes.
                byte[] micId = ByteUtils.shortToBytes((short) 0);
                byte[] payload = new byte[] {
                        micId[0], micId[1]
                };
                commandPacket.setData(payload);
                return commandPacket;
            }
            case 2: {
                // The payload is a zero byte followed by all of state.subset.
                // ByteArrayOutputStream.write(byte[]) is inherited from OutputStream and declares
                // IOException, hence the catch.
                ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
                byteArrayStream.write(0);
                try {
                    byteArrayStream.write(state.subset);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                byte[] payload1 = byteArrayStream.toByteArray();
                return new Packet(payload1, (byte) 90, commandId);
            }
            case 4: {
                Packet commandPacket = new Packet(null, (byte) 90, commandId);
                // Same shape as variant 3, but with a fixed target module constant: the module
                // short, then a length of 0x3E8 (1000).
                byte[] targetModule = ByteUtils.shortToBytes((short) -4192);
                byte[] length = ByteUtils.shortToBytes((short) 0x3E8);
                byte[] payload = new byte[]{targetModule[0], targetModule[1], length[0], length[1]};
                commandPacket.setData(payload);
                return commandPacket;
            }
            case 5:
                // Sends the two-byte audio path id that the variant 3 reply stored.
                return buildPacket(state.audioPathId);
            case 3: {
                Packet commandPacket = new Packet(null, (byte) 90, commandId);
                // Requests the NVKEY_AUDIO_PATH table with the layout [module (2)][length 0x3E8
                // (2)].
                byte[] targetModule = ByteUtils.shortToBytes((short) LorvevelPeqSettings.NVKEY_AUDIO_PATH);
                byte[] length = ByteUtils.shortToBytes((short) 0x3E8);
                byte[] payload = new byte[]{
                        targetModule[0], targetModule[1], length[0], length[1]
                };
                commandPacket.setData(payload);
                return commandPacket;
            }
            case 6: {
                // The coefficient packet is built twice: once to log its payload bytes and once to
                // return.
                byte[] coefData = createPacket(state.subset, state.coefValue).getPayload((byte)0);
                LogUtil.logBytes(coefData, "", new StringBuilder("coef: "), logger, tag);
                return createPacket(state.subset, state.coefValue);
            }
            case 7:
                // Variants 7, 8 and 9 each pair a state key with its value array.
                return createPacket(state.uiDataKey, state.uiDataValue);
            case 8:
                return createPacket(state.uiExtKey, state.uiExtValue);
            case 9: {
                return createPacket(state.variantKey, state.variantValue);
            }
            default: {
                // Variant 10 and any other unlisted variant land here. They need the subsets that
                // variant 5 stored and the audioPathId from variant 3.
                byte[] subsetArray = state.readPeqSubsets();

                byte[] setArray;

                // Both arrays are compared as text from ByteUtils.bytesToText, so the subset
                // counts as present when its text occurs inside the table's text.
                String audioPathArrayString = ByteUtils.bytesToText(subsetArray);
                String subsetString = ByteUtils.bytesToText(state.subset);

                if (audioPathArrayString.contains(subsetString)) {
                    LogUtil.logMessage(logger, "target subset existing: ", subsetString, tag);
                    // When the table already holds the subset, it is stored back unchanged and
                    // sent as is.
                    state.writePeqSubsets(subsetArray);
                    setArray = subsetArray;
                } else {
                    logger.d(tag, "append target subset to write back");
                    ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
                    // The set count is the first two table bytes. For example, a count of 2 is
                    // rewritten as 3, and the subset bytes are appended after the whole old table.
                    int numberOfSets = ByteUtils.toUnsignedShort(subsetArray[1], subsetArray[0]);
                    LogUtil.logNumber("number of sets: ", numberOfSets + 1, logger, tag);
                    // increase number of peq sets
                    byte[] newNumberOfSets = ByteUtils.shortToBytes((short) (numberOfSets + 1));
                    // This overwrites the array that readPeqSubsets returned, not a copy made
                    // here.
                    subsetArray[0] = newNumberOfSets[0];
                    subsetArray[1] = newNumberOfSets[1];
                    // write back whole
                    try {
                        byteArrayStream.write(subsetArray);
                        byteArrayStream.write(new byte[0]);
                        // appending the new set
                        byteArrayStream.write(state.subset);
                    } catch (Exception e) {
                        logger.e(e);
                    }
                    // toByteArray returns a fresh array on each call, so setArray and the state
                    // copy hold the same bytes in separate arrays.
                    setArray = byteArrayStream.toByteArray();
                    // write back to state
                    state.writePeqSubsets(byteArrayStream.toByteArray());
                }

                // The table is written under state.audioPathId, the key that variant 3 settled.
                return createPacket(state.audioPathId, setArray);
            }
        }
    }

    @Override
    public final void onReceive(int commandId, byte[] data, byte status, int tag) {
        LorvevelLogger logger = this.logger;

        switch (variant) {
            case 0: {
                logger.d(this.tag, "rx packet: " + ByteUtils.formatBytes("", data));
                ArrayList<BytePair> pairs = new ArrayList<>();
                // Pairs start at byte 6 and step by two while a full pair remains. For example, an
                // 11-byte reply yields pairs at 6–7 and 8–9 and drops byte 10.
                for (int index = 6; index < data.length - 1; index += 2) {
                    BytePair pair = new BytePair();
                    pair.low = data[index];
                    pair.high = data[index + 1];
                    pairs.add(pair);
                }
                // look up the entry of the partner
                BytePair partner = null;
                // The first pair whose low byte is 5 becomes the partner; if there is none, the
                // partner ends up null. Either way the stage finishes.
                for (BytePair pair : pairs) {
                    if (pair.low == 5) {
                        partner = pair;
                        break;
                    }
                }
                if (partner == null) {
                    PeqState.instance().setPartner(null);
                    logger.d(this.tag, "partner not existing");
                }
                PeqState.instance().setPartner(partner);
                done = true;
            } break;
            case 1: {
                LogUtil.logBytes(data, "", new StringBuilder("rx packet: "), logger, this.tag);
                // Needs the 0x0901 reply, at least 10 bytes and a zero at byte 8; anything else
                // leaves the stage pending.
                if (commandId != 0x0901 || data.length < 10 || data[8] != 0) return;
                // The module id comes from bytes 6 and 7. Only module 0 stores byte 9 as
                // currentIndex and finishes; other modules keep the stage waiting.
                short moduleId = ByteUtils.toShort(data[7], data[6]);
                LogUtil.logNumber("module id = ", moduleId, logger, this.tag);
                if (moduleId == 0) {
                    state.currentIndex = data[9];
                    done = true;
                }
            } break;
            case 2: {
                // Variants 2, 6, 7, 8, 9 and the default all finish on status 0 and fail on any
                // other status.
                if (status == 0) done = true; else failed = true;
            } break;
            case 3: {
                LogUtil.logBytes(data, "", new StringBuilder("rx packet: "), logger, this.tag);

                try {
                    // Bytes 6 and 7 give the table length L, and the table is data[8..8+L). A
                    // reply shorter than 8+L throws, is logged, and leaves done false.
                    int totalBytesOfTable = ByteUtils.toUnsignedShort(data[7], data[6]);
                    byte[] tableArray = new byte[totalBytesOfTable];
                    System.arraycopy(data, 8, tableArray, 0, tableArray.length);

                    boolean useDefaultSetting = true;
                    // An all-zero table, including an empty one with L = 0, is treated as having
                    // no path defined.
                    for (byte aTableArray : tableArray) {
                        if (aTableArray != 0) {
                            useDefaultSetting = false;
                            break;
                        }
                    }
                    byte[] mRowAStructure;
                    int mAudioPathId;
                    if (!useDefaultSetting) { // if any available peq path defined
                        byte[] data1 = tableArray;
                        // The first two table bytes are the row count. Row i spans table bytes
                        // 4i+2 to 4i+5, with the path id first and its value after. For example,
                        // row 1 reads its id from bytes 6–7 and its value from 8–9.
                        int audioTableRows = ByteUtils.toUnsignedShort(data1[1], data1[0]);

                        // look for an A2DP row
                        boolean audioPathDefined = false;
                        for (int index = 0; index < audioTableRows; index++) {
                            mRowAStructure = new byte[]{
                                    data1[index * 4 + 2],
                                    data1[index * 4 + 3]};
                            mAudioPathId = ByteUtils.toUnsignedShort(mRowAStructure[1], mRowAStructure[0]);
                            // Only a row with path id 0 is accepted. Its value bytes become
                            // audioPathId, and the whole table is kept.
                            if (mAudioPathId == 0) { // A2DP mAudioPathId
                                audioPathDefined = true;
                                state.audioPathId = new byte[]{
                                        data1[index * 4 + 4],
                                        data1[index * 4 + 5]};
                                state.audioPathTable = tableArray;
                                break;
                            }
                        }
                        // Finding no matching row falls back to the default, the same as an
                        // all-zero table.
                        useDefaultSetting = !audioPathDefined;
                    }
                    if (useDefaultSetting) {
                        logger.d(this.tag, "no A2DP audio path, use NVKEY_AUDIO_GROUP_BASE");
                        // fix A2DP AUDIO Path ID if no available path
                        ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
                        // The fallback id is NVKEY_AUDIO_GROUP_BASE. The stored table is just
                        // those two id bytes, since the two empty writes add nothing.
                        byte[] returnArray = ByteUtils.shortToBytes((short) LorvevelPeqSettings.NVKEY_AUDIO_GROUP_BASE);
                        try {
                            byteArrayStream.write(new byte[0]);
                            byteArrayStream.write(new byte[0]);
                            byteArrayStream.write(returnArray);
                        } catch (IOException e) {
                            logger.e(e);
                        }
                        state.audioPathId = returnArray;
                        state.audioPathTable = byteArrayStream.toByteArray();
                    }
                    // update status
                    done = true;
                } catch (Exception e) {
                    logger.e(e);
                }
            } break;
            case 5: {
                LogUtil.logBytes(data, "", new StringBuilder("rx packet: "), logger, this.tag);

                try {
                    // Uses the same length-then-table layout as variant 3.
                    int rowLength = ByteUtils.toUnsignedShort(data[7], data[6]);
                    byte[] outData = new byte[rowLength];
                    System.arraycopy(data, 8, outData, 0,rowLength);

                    // check if empty state, if empty, write back the target subset only, counted
                    // as the one set (no set while there is no target)
                    boolean emptySubset = true;
                    // Any nonzero byte stores the reply table as the subsets, unchanged.
                    for (byte aData : outData) {
                        if (aData != 0) {
                            state.writePeqSubsets(outData); // write subset array to state
                            emptySubset = false;
                            break;
                        }
                    }

                    if (emptySubset) {
                        logger.d(this.tag, "no default peq subset");
                        ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
                        try {
                            // For an empty reply, this stores count bytes {1, 0} followed by
                            // state.subset, or two zero bytes when there is no subset. For
                            // example, a 10-byte subset yields 12 bytes.
                            byteArrayStream.write(state.subset != null ? new byte[]{1, 0} : new byte[2]);
                            byteArrayStream.write(new byte[0]);
                            byteArrayStream.write(state.subset != null ? state.subset : new byte[0]);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        state.writePeqSubsets(byteArrayStream.toByteArray());
                    }

                    // read number of sets, assigned to variable "rows"
                    int rows = ByteUtils.toUnsignedShort(outData[1], outData[0]);
                    DebugLog.d("", rows + "");

                    done = true;
                } catch (Exception e) {
                    logger.e(e);
                }
            } break;
            case 8: {
                if (status == 0) done = true; else failed = true;
            } break;
            case 7:
                if (status == 0) done = true; else failed = true;
                break;
            case 9: {
                if (status == 0) done = true; else failed = true;
            } break;
            case 6: {
                if (status == 0) done = true; else failed = true;
            } break;
            case 4: {
                LogUtil.logBytes(data, "", new StringBuilder("rx packet: "), logger, this.tag);

                try {
                    // Variant 4 parses the same way as variant 5 but keeps the table in
                    // state.backupData instead of the subsets.
                    int totalBytesOfTable = ByteUtils.toUnsignedShort(data[7], data[6]);

                    byte[] outData = new byte[totalBytesOfTable];
                    System.arraycopy(data, 8, outData, 0, outData.length);

                    // check if empty state, if empty, back up the target subset only, counted as
                    // the one set (no set while there is no target)
                    boolean emptySubset = true;
                    for (byte aData : outData) {
                        if (aData != 0) {
                            state.logger.d("setBackup: ", ByteUtils.formatBytes("", outData));
                            state.backupData = outData;
                            emptySubset = false;
                            break;
                        }
                    }

                    // An empty table backs up the same count-plus-subset bytes that variant 5
                    // builds.
                    if (emptySubset) {
                        logger.d(this.tag, "no default peq subset");
                        ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
                        try {
                            byteArrayStream.write(state.subset != null ? new byte[]{1, 0} : new byte[2]);
                            byteArrayStream.write(new byte[0]);
                            byteArrayStream.write(state.subset != null ? state.subset : new byte[0]);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        byte[] backup = byteArrayStream.toByteArray();
                        state.logger.d("setBackup: ", ByteUtils.formatBytes("", backup));
                        state.backupData = backup;
                    }
                    // done is set before the listeners run, so an exception from a listener is
                    // logged but the stage still counts as finished.
                    done = true;

                    // Each registered PeqFlowEventHandler is told to load the backup while the
                    // listenerManager lock is held.
                    synchronized (listenerManager) {
                        for (Map.Entry<String, PeqFlowEventHandler> entry : ((Map<String, PeqFlowEventHandler>) listenerManager.listeners).entrySet()) {
                            PeqFlowEventHandler listener = entry.getValue();
                            listener.loadBackupPeqSubContent();
                        }
                    }
                } catch (Exception e) {
                    logger.e(e);
                }
            } break;
            default:
                if (status == 0) done = true; else failed = true;
        }
    }
}
