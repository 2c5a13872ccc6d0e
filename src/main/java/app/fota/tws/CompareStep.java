/*
 * Works out, for each earbud of a pair, which flash blocks already hold the new image. It asks the
 * device for hashes and compares them with hashes of the local image data. enqueueCommands takes
 * each role's leading run of non-erased partition entries and queues two kinds of query: one for
 * the last entry of the run alone, and chunked queries over the entries before it, with the
 * expected hash recorded for each key. checkResponse files each reported hash under the same
 * address-and-role key. Once every command has answered, isCompleted calls getSkipType for each
 * role, which clears isDiff on matching entries, and then picks the overall SkipType.
 */
package app.fota.tws;

import fota.DeviceSession;
import fota.stage.BlockKey;
import fota.stage.FotaStage;
import fota.stage.PartitionEntry;
import fota.stage.SkipType;

import common.BaseController;
import race.CommandPacket;
import hash.DigestUtils;
import role.DeviceRole2;
import util.ByteUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class CompareStep extends FotaStage {

    /**
     * For each chunk key, the entries hashed together for that chunk; getSkipType reads it again
     * to clear isDiff on every entry of a matching chunk.
     */
    public LinkedHashMap blockEntries;
    /**
     * For each target key, the single last non-erased entry of a role; its isDiff is cleared when
     * its hash matches.
     */
    public LinkedHashMap targetEntriesByKey;
    /**
     * Maps the role string ("0" or "1") to the final entry of that role's list, used to tell
     * whether the target entry is the end of the image.
     */
    public LinkedHashMap lastEntryByRole;
    /**
     * Expected hash of each chunk, computed locally over the concatenated data of its entries.
     */
    public LinkedHashMap sha1ByBlock;
    /**
     * Expected hash of each target key, taken from the target entry's own sha2 field.
     */
    public LinkedHashMap agentSha2Data;
    /**
     * Hashes the device reported for chunk keys, filled by checkResponse.
     */
    public LinkedHashMap partnerSha1Data;
    /**
     * Hashes the device reported for target keys, filled by checkResponse.
     */
    public LinkedHashMap partnerSha2Data;
    /**
     * Commands built by queueCompareTasks, moved into cmdQueue in insertion order once both roles
     * are processed.
     */
    public ConcurrentLinkedQueue pendingTasks;

    public int initialQueuedSize = 0;
    public int comparedCount = 0;

    public CompareStep(DeviceSession deviceSession) {
        super(deviceSession);
        raceId = 0x431;
        raceType = 0x5D;
        logTag = "24_TwsCompareExt";
    }

    @Override
    public void enqueueCommands() {
        ArrayList<PartitionEntry> agentEntries;
        ArrayList<PartitionEntry> partnerEntries;

        logger.d("", "fota_step = TWS Compare Partition");

        // Every map is rebuilt on each call, so hashes and keys from an earlier run cannot enter
        // this comparison.
        blockEntries = new LinkedHashMap();
        targetEntriesByKey = new LinkedHashMap();
        lastEntryByRole = new LinkedHashMap();
        sha1ByBlock = new LinkedHashMap();
        agentSha2Data = new LinkedHashMap();
        partnerSha1Data = new LinkedHashMap();
        partnerSha2Data = new LinkedHashMap();
        pendingTasks = new ConcurrentLinkedQueue();

        byte[] blankPayload = new byte[0x1000];
        Arrays.fill(blankPayload, (byte) -1);

        try {
            // The agent's entries sit in responseMap when the agent is the right-side device and
            // in resultMap otherwise; getSkipType picks the map to reset by the same rule.
            if (device.isAgentIsRightFlag()) {
                agentEntries = new ArrayList(responseMap.values());
                partnerEntries = new ArrayList(resultMap.values());
            } else {
                agentEntries = new ArrayList(resultMap.values());
                partnerEntries = new ArrayList(responseMap.values());
            }

            // A role whose first entry is erased gets no queries, which makes getSkipType return
            // Erase_stages for it; an empty list throws here, and the catch returns with nothing
            // queued.
            if (!agentEntries.get(0).isErased) {
                queueCompareTasks((byte) 0, agentEntries);
            }
            if (!partnerEntries.get(0).isErased) {
                queueCompareTasks((byte) 1, partnerEntries);
            }
        } catch (Exception e) {
            logger.e(e);
            return;
        }

        CommandPacket queuedTask;
        while ((queuedTask = (CommandPacket) pendingTasks.poll()) != null) {
            cmdQueue.add(queuedTask);
        }

        // The total number of queries, used only as the denominator of the progress log in
        // checkResponse.
        initialQueuedSize = cmdQueue.size();
        comparedCount = 0;
    }

    @Override
    public boolean isCompleted() {
        // Nothing is decided until every command in cmdMap has its response; returning false keeps
        // the stage waiting.
        for (CommandPacket packet : (Collection<CommandPacket>) cmdMap.values()) {
            if (!packet.isRespReceived()) {
                return false;
            }
        }

        SkipType agentState = getSkipType(String.valueOf(0));
        SkipType partnerState = getSkipType(String.valueOf(1));
        // The device's FOTA state follows the partner's result alone.
        device.setFotaState(partnerState);

        logger.d(logTag, "variable = agentSkipType: " + agentState.toString());
        logger.d(logTag, "variable = clientSkipType: " + partnerState.toString());

        // Agent All_stages gives All_stages whatever the partner says. Agent Erase_stages with
        // partner All_stages or Erase_stages gives Erase_stages. Agent None with partner
        // Erase_stages gives Client_Erase_stages. Any other pair keeps Sinlge_StateUpdate_stages.
        skipType = SkipType.Sinlge_StateUpdate_stages;

        if (agentState == SkipType.All_stages) {
            skipType = SkipType.All_stages;
        } else if (partnerState == SkipType.All_stages || partnerState == SkipType.Erase_stages) {
            if (agentState == SkipType.Erase_stages) {
                skipType = SkipType.Erase_stages;
            } else {
                skipType = SkipType.Client_Erase_stages;
            }
        }

        // When the partner needs nothing, progress is attributed to the PARTNER role.
        if (partnerState == SkipType.All_stages) {
            DeviceRole2 fixedRole = DeviceRole2.PARTNER;
            device.setDeviceRole(fixedRole);
            logger.d(logTag, "state = client SKIP All_stages, variable = mProgressRoleIndex: " + fixedRole);
        }

        logger.d(logTag, "variable = mSkipType: " + skipType.toString());
        return true;
    }

    @Override
    public boolean checkResponse(byte[] rawResponse, byte type, int id) {
        // Only responses of raceType 0x5D and type 0 are accepted; anything else returns false.
        if (id != 0x5D) {
            logger.d(logTag, "variable = raceType: " + id);
            return false;
        }

        if (type == 0) {
            // The layout is status at 7, role at 8, a 4-byte address at 9, a 4-byte length at 13
            // and a 32-byte hash at 17, so at least 49 bytes are needed.
            if (rawResponse == null || rawResponse.length < 49) {
                return false;
            }
            byte status = rawResponse[7];
            byte role = rawResponse[8];

            byte[] blockAddress = new byte[4];
            byte[] blockLength = new byte[4];
            byte[] sha1 = new byte[32];

            System.arraycopy(rawResponse, 9, blockAddress, 0, 4);
            System.arraycopy(rawResponse, 13, blockLength, 0, 4);
            System.arraycopy(rawResponse, 17, sha1, 0, 32);

            // Built the same way as in queueCompareTasks, hex address followed by hex role, so the
            // response finds the command that asked for it.
            String taskKey = ByteUtils.toHexString("", blockAddress) + ByteUtils.byteToHexString(role);
            BlockKey blockKey = new BlockKey();
            blockKey.address = ByteUtils.toHexString("", blockAddress);
            blockKey.role = String.valueOf(role);

            CommandPacket task = (CommandPacket) cmdMap.get(taskKey);
            if (task != null) {
                // A second response for the same command is rejected, so the progress count is not
                // inflated.
                if (task.isRespReceived()) {
                    return false;
                }
                task.markRespReceived();
                comparedCount++;
                logger.d(logTag, "state = " + "Comparing: " + comparedCount + " / " + initialQueuedSize);
            }

            // The hash is filed according to which expected-hash map already holds this address
            // and role; a response matching neither is acknowledged but not stored.
            if (sha1ByBlock.containsKey(blockKey)) {
                partnerSha1Data.put(blockKey, sha1);
            } else if (agentSha2Data.containsKey(blockKey)) {
                partnerSha2Data.put(blockKey, sha1);
            }
            return true;
        }
        return false;
    }

    /**
     * Queues the hash queries for one role (0 or 1) and records the expected hashes. Only the
     * leading run of non-erased entries is covered: the scan stops at the first erased entry, so
     * later entries are never queried even if they are not erased.
     */
    public final void queueCompareTasks(Byte role, ArrayList entries) {
        int size = entries.size();
        int lastNotErasedIndex = -1;

        // Needs a non-empty list; an empty one throws, and enqueueCommands catches it.
        lastEntryByRole.put(String.valueOf(role), entries.get(size - 1));

        for (int i = 0; i < size; i++) {
            if (((PartitionEntry) entries.get(i)).isErased) {
                break;
            }
            lastNotErasedIndex = i;
        }

        logger.d(logTag, "variable = theLastNotErasedIndex: " + lastNotErasedIndex);

        // The last entry of the run is queried on its own and checked against its stored sha2
        // value.
        if (lastNotErasedIndex >= 0) {
            PartitionEntry targetEntry = (PartitionEntry) entries.get(lastNotErasedIndex);
            byte[] address = targetEntry.address;
            byte[] length = ByteUtils.intToBytes(targetEntry.length);

            String taskKey = ByteUtils.toHexString("", address) + ByteUtils.byteToHexString(role);
            BlockKey blockKey = new BlockKey();
            blockKey.role = String.valueOf(role);
            blockKey.address = ByteUtils.toHexString("", address);

            logger.d(logTag, "variable = target role: " + ByteUtils.byteToHexString(role));

            targetEntriesByKey.put(blockKey, targetEntry);
            agentSha2Data.put(blockKey, targetEntry.sha2);

            CommandPacket command = new CommandPacket(role, device.getFotaFlags(), address, length, 1);
            pendingTasks.offer(command);
            cmdMap.put(taskKey, command);
        }

        // The entries before the target are grouped blockLimit at a time, each group keyed by its
        // first entry's address. Example: maxChunkSize 0x10000 gives blockLimit 16. With
        // lastNotErasedIndex 20, entries 0–15 form one chunk and 16–19 a second, closed early by i
        // == lastNotErasedIndex - 1.
        if (lastNotErasedIndex > 0) {
            byte[] buffer = new byte[0];
            // maxChunkSize must be at least 4096; a smaller value makes blockLimit zero, and the
            // modulo below throws ArithmeticException, which enqueueCommands catches.
            int blockLimit = maxChunkSize / 4096;
            BlockKey blockKey = null;
            ArrayList grouped = new ArrayList();

            // Group the entries before the last not-erased one into chunks and hash each chunk
            for (int i = 0; i < lastNotErasedIndex; i++) {
                PartitionEntry entry = (PartitionEntry) entries.get(i);
                int position = i % blockLimit;

                if (position == 0) {
                    grouped = new ArrayList();
                    buffer = new byte[0];
                    blockKey = new BlockKey();
                    blockKey.address = ByteUtils.toHexString("", entry.address);
                    blockKey.role = String.valueOf(role);
                }

                if (!entry.isErased) {
                    grouped.add(entry);
                    buffer = BaseController.concat(buffer, entry.data);
                }

                if (position == blockLimit - 1 || i == lastNotErasedIndex - 1) {
                    blockEntries.put(blockKey, grouped);
                    sha1ByBlock.put(blockKey, DigestUtils.computeHash(buffer));
                }
            }

            // blockEntries also holds the other role's chunks from an earlier call, so keys are
            // filtered by role. Each chunk becomes one query that starts at its first entry and
            // spans the sum of its entries' lengths.
            Iterator iterator = blockEntries.keySet().iterator();
            while (iterator.hasNext()) {
                BlockKey key = (BlockKey) iterator.next();
                if (!key.role.equals(String.valueOf(role))) {
                    continue;
                }

                ArrayList group = (ArrayList) blockEntries.get(key);
                if (group.size() > 0) {
                    byte[] address = ((PartitionEntry) group.get(0)).address;
                    int totalLength = 0;
                    Iterator groupIterator = group.iterator();
                    while (groupIterator.hasNext()) {
                        totalLength += ((PartitionEntry) groupIterator.next()).length;
                    }

                    byte[] length = ByteUtils.intToBytes(totalLength);

                    String taskKey = ByteUtils.toHexString("", address) + ByteUtils.byteToHexString(role);
                    logger.d(logTag, "variable = target role: " + ByteUtils.byteToHexString(role));

                    CommandPacket command = new CommandPacket(role, device.getFotaFlags(), address, length, 1);
                    pendingTasks.offer(command);
                    cmdMap.put(taskKey, command);
                }
            }
        }
    }

    /**
     * Decides the SkipType for one role by comparing expected and reported hashes, clearing isDiff
     * on entries that match. It returns Erase_stages when the role has no target, or when the
     * target matches and there are no chunks. It returns All_stages when everything matches and
     * the target is the role's last entry, and Erase_stages when everything matches otherwise.
     * Every other case returns None.
     */
    public final SkipType getSkipType(String roleKey) {
        SkipType result = SkipType.None;

        logger.d(logTag, "state = getSkipTypeV2, role = " + roleKey.toString());

        ArrayList sha1Targets = new ArrayList();
        ArrayList sha2Targets = new ArrayList();
        BlockKey lastSha2Key = new BlockKey();

        Iterator iterator = agentSha2Data.keySet().iterator();
        while (iterator.hasNext()) {
            BlockKey key = (BlockKey) iterator.next();
            if (key.role.equals(roleKey)) {
                sha2Targets.add(key);
                // queueCompareTasks adds at most one target per role, so this ends as that
                // target's key.
                lastSha2Key = key;
            }
        }

        if (sha2Targets.size() == 0) {
            logger.d(logTag, "variable = mapKeyListTargetSha2.size() is 0");
            return SkipType.Erase_stages;
        }

        iterator = sha1ByBlock.keySet().iterator();
        while (iterator.hasNext()) {
            BlockKey key = (BlockKey) iterator.next();
            if (key.role.equals(roleKey)) {
                sha1Targets.add(key);
            }
        }

        // Despite its name, this stays true only while every target hash matches the reported one.
        boolean hasDifferentSha2 = true;

        int size = sha2Targets.size();
        for (int i = 0; i < size; i++) {
            BlockKey key = (BlockKey) sha2Targets.get(i);
            // A target without a reported hash yields null here, which compares unequal.
            if (Arrays.equals((byte[]) agentSha2Data.get(key), (byte[]) partnerSha2Data.get(key))) {
                logger.d(logTag, "variable = SHA2 address: " + key.address + ", role: " + key.role + ", mIsDiff: false");
                ((PartitionEntry) targetEntriesByKey.get(key)).isDiff = false;
            } else {
                logger.d(logTag, "variable = SHA2 address: " + key.address + ", role: " + key.role + ", isSha2Equal: false");
                hasDifferentSha2 = false;
            }
        }

        logger.d(logTag, "variable = isSha2Equal : " + hasDifferentSha2);

        if (hasDifferentSha2) {
            // Here the target matched and the role has no chunks, meaning the run was a single
            // entry; Erase_stages is returned before the last-entry check below.
            if (sha1Targets.size() == 0) {
                logger.d(logTag, "state = mapKeyListTargetSha1.size() is 0");
                return SkipType.Erase_stages;
            }
        }

        // Despite its name, this also stays true only while every chunk hash matches.
        boolean hasShaOneMismatch = true;

        size = sha1Targets.size();
        for (int i = 0; i < size; i++) {
            BlockKey key = (BlockKey) sha1Targets.get(i);
            if (Arrays.equals((byte[]) sha1ByBlock.get(key), (byte[]) partnerSha1Data.get(key))) {
                Iterator blockIterator = ((List) blockEntries.get(key)).iterator();
                while (blockIterator.hasNext()) {
                    ((PartitionEntry) blockIterator.next()).isDiff = false;
                    logger.d(logTag, "variable = SHA1 address: " + key.address + ", role: " + key.role + ", mIsDiff: false");
                }
            } else {
                logger.d(logTag, "variable = SHA1 address: " + key.address + ", role: " + key.role + ", mIsDiff: true, isAllShaOneEqual: false");
                hasShaOneMismatch = false;
            }
        }

        logger.d(logTag, "variable = isAllShaOneEqual : " + hasShaOneMismatch);

        // If every chunk matches but the target differs, control falls through to None.
        if (hasShaOneMismatch) {
            if (hasDifferentSha2) {
                PartitionEntry lastFile = (PartitionEntry) lastEntryByRole.get(roleKey);
                PartitionEntry lastSha2File = (PartitionEntry) targetEntriesByKey.get(lastSha2Key);
                if (Arrays.equals(lastFile.address, lastSha2File.address)) {
                    return SkipType.All_stages;
                }
                return SkipType.Erase_stages;
            }
        } else {
            logger.d(logTag, "step = reset all partition mIsDiff = true");
            // Any chunk mismatch marks every entry of this role as differing, undoing the isDiff
            // clears above, and returns None. The map is chosen as in enqueueCommands: role "0"
            // with the agent on the right, or role "1" with it not, uses responseMap.
            if (roleKey.equals(String.valueOf(0)) == device.isAgentIsRightFlag()) {
                iterator = new ArrayList(responseMap.values()).iterator();
                while (iterator.hasNext()) {
                    ((PartitionEntry) iterator.next()).isDiff = true;
                }
            } else {
                iterator = new ArrayList(resultMap.values()).iterator();
                while (iterator.hasNext()) {
                    ((PartitionEntry) iterator.next()).isDiff = true;
                }
            }
        }

        return result;
    }
}
