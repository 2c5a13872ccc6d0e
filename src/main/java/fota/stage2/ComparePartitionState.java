/*
 * Compares hashes computed on the client with hashes read back from the device to find which
 * update partitions are already unchanged in flash and whether later stages can be skipped.
 * enqueueCommands resets the per-run maps and, through buildPartitions, queues one query per hash
 * and records each expected local hash under a BlockKey. checkResponse matches each 0x5D reply to
 * its query by address and role and stores the device's hash. isCompleted waits until every query
 * is done, then sets isDiff on the partitions and chooses skipType. enqueueCommands must run
 * first, because the other two methods read the maps it creates.
 */
package fota.stage2;

import common.BaseController;

import race.CommandPacket;

import fota.DeviceSession;

import fota.stage.BlockKey;
import fota.stage.FotaStage;
import fota.stage.PartitionEntry;
import fota.stage.SkipType;

import hash.DigestUtils;

import util.ByteUtils;

import logging.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Compares the client partitions with the device flash by hash.
 * One SHA2 query is sent for the last partition of the leading run
 * of partitions that are not skipped, and one SHA1 query for each
 * chunk of the partitions before it. Partitions whose hashes match
 * are marked as unchanged, and the skip type is decided from the
 * results.
 */
public final class ComparePartitionState extends FotaStage {

    // Device-reported hash by (address, role):
    public HashMap sha1Received;
    /**
     * checkResponse fills this only for keys that are already in sha2ByKey, so isCompleted
     * compares each local hash with the reply for the same key.
     */
    public HashMap sha2Received;
    // Client partitions and hashes by (address, role):
    public HashMap partitionByKey;     // key -> PartitionEntry checked by SHA2
    public HashMap partitionsByKey;    // key -> ArrayList<PartitionEntry> within chunk
    public HashMap firstPartitionByRole; // role -> last PartitionEntry of the list
    public HashMap sha1ByKey;
    public HashMap sha2ByKey;
    /**
     * Set to the number of queued queries after buildPartitions; processedCount counts step-0 0x5D
     * replies, duplicates included, and both are used only in the progress log.
     */
    public int totalCount = 0;
    public int processedCount = 0;

    /**
     * @param upgradeHandler owner session
     */
    public ComparePartitionState(DeviceSession upgradeHandler) {
        super(upgradeHandler);
        raceId = 0x0431;
        // checkResponse rejects replies of any other race type before parsing them.
        raceType = 0x5D;
        logTag = "14_CompareExt";
    }

    /**
     * Resets the hash maps and queues the hash queries, unless the
     * first partition is skipped.
     */
    @Override
    public final void enqueueCommands() {
        logger.d("", "fota_step = Compare Partition");

        // The maps are rebuilt on every run, so keys and hashes from an earlier comparison cannot
        // reach isCompleted.
        partitionsByKey = new HashMap<>();

        partitionByKey = new HashMap<>();
        firstPartitionByRole = new HashMap<>();
        sha1ByKey = new HashMap<>();
        sha2ByKey = new HashMap<>();

        sha1Received = new HashMap<>();
        sha2Received = new HashMap<>();

        byte[] emptySector = new byte[4096];
        Arrays.fill(emptySector, (byte) 0xFF);

        try {
            ArrayList<PartitionEntry> partitions = new ArrayList<>(sessionMap.values());
            // An empty session map makes get(0) throw; the catch logs the exception and returns
            // before the counters below are set.
            PartitionEntry firstPartition = partitions.get(0);

            // If the first partition is erased, nothing is queued and sha2ByKey stays empty, which
            // makes isCompleted choose Erase_stages.
            if (!firstPartition.isErased) {
                buildPartitions(partitions);
            }
        } catch (Exception e) {
            logger.e(e);
            return;
        }

        // The count is read after queueing, so the log shows replies out of the number of queries.
        totalCount = cmdQueue.size();
        processedCount = 0;
    }

    /**
     * Decides which partitions differ and what the final skip-type is.
     */
    @Override
    public final boolean isCompleted() {
        // The stage stays open while any query is still waiting for its reply.
        for (CommandPacket cmdPacket : (Collection<CommandPacket>) cmdMap.values()) {
            if (!cmdPacket.isDone()) {
                return false;
            }
        }
        // Only role 0 is examined; buildPartitions and checkResponse create BlockKey roles with
        // String.valueOf, which gives "0" here as well.
        String role = String.valueOf(0x00);
        logger.d(logTag, "state = all resp collected");

        SkipType agentSkipType = SkipType.None;
        ArrayList sha1PartitionList = new ArrayList();
        ArrayList sha2PartitionList = new ArrayList();

        // This ends as the last role-0 SHA2 key; buildPartitions adds at most one such key, so it
        // is the key of the SHA2 partition.
        BlockKey sha2MaxKey = new BlockKey();

        Iterator iterator2 = sha2ByKey.keySet().iterator();
        while (iterator2.hasNext()) {
            BlockKey key2 = (BlockKey) iterator2.next();
            if (key2.role.equals(role) == true) {
                sha2PartitionList.add(key2);
                sha2MaxKey = key2;
            }
        }

        // No SHA2 key means the first partition was erased or building failed, and the agent
        // result becomes Erase_stages.
        if (sha2PartitionList.size() == 0) {
            agentSkipType = SkipType.Erase_stages;
        } else {
            Iterator iterator = sha1ByKey.keySet().iterator();
            while (iterator.hasNext()) {
                BlockKey key1 = (BlockKey)iterator.next();
                if (key1.role.equals(role) == true) {
                    sha1PartitionList.add(key1);
                }
            }

            // Check All SHA2
            boolean isAllShaTwoEqual = true;
            for (int i = 0; i < sha2PartitionList.size(); i++) {

                BlockKey key2 = (BlockKey) sha2PartitionList.get(i);
                byte[] sha2Local = (byte[]) sha2ByKey.get(key2);
                byte[] sha2Remote = (byte[]) sha2Received.get(key2);

                // A matching SHA2 marks that one partition as unchanged; a mismatch leaves its
                // isDiff as it was.
                if (Arrays.equals(sha2Local, sha2Remote)) {
                    logger.d(logTag, "variable = SHA2 address: " + key2.address+", role: " + key2.role+ ", mIsDiff: false");
                    PartitionEntry partition = (PartitionEntry) partitionByKey.get(key2);
                    partition.isDiff = false;
                } else {
                    logger.d(logTag, "variable = SHA2 address: " + key2.address+", role: " + key2.role+ ", isSha2Equal: false");
                    isAllShaTwoEqual = false;
                }
            }

            // With no SHA1 chunk, the leading run held only one partition, so a matching hash
            // still gives Erase_stages, as with a list of one entry.
            if (isAllShaTwoEqual && sha1PartitionList.size() == 0) {
                agentSkipType = SkipType.Erase_stages;
            } else {
                // Check All SHA1
                boolean isAllShaOneEqual = true;
                for (int i = 0; i < sha1PartitionList.size(); i++) {

                    BlockKey key1 = (BlockKey) sha1PartitionList.get(i);
                    byte[] sha1Local = (byte[]) sha1ByKey.get(key1);
                    byte[] sha1Remote = (byte[]) sha1Received.get(key1);

                    // A matching chunk hash marks every partition in that chunk as unchanged.
                    if (Arrays.equals(sha1Local, sha1Remote)) {
                        List<PartitionEntry> partitionList = (List<PartitionEntry>) this.partitionsByKey.get(key1);
                        boolean isDiff = false;
                        for (PartitionEntry partition : partitionList) {
                            logger.d(logTag, "variable = SHA1 address: " + key1.address+", role: " + key1.role + "," + " mIsDiff: false");
                            isDiff = false;
                            partition.isDiff = isDiff;
                        }
                    } else {
                        logger.d(logTag, "variable = SHA1 address: " + key1.address+", role: " + key1.role + ", mIsDiff: true, isAllShaOneEqual: false");
                        isAllShaOneEqual = false;
                    }
                }

                // If all chunks match but the SHA2 differs, agentSkipType stays None and skipType
                // is left untouched at the end.
                if (isAllShaOneEqual) {
                    if (isAllShaTwoEqual) {
                        // Compare the last partition's address with the SHA2 partition's address
                        PartitionEntry newPartition = (PartitionEntry) firstPartitionByRole.get(role);
                        PartitionEntry sha2Partition = (PartitionEntry) partitionByKey.get(sha2MaxKey);

                        // Equal addresses mean the SHA2 partition is the last entry of the list,
                        // so the whole list matched. Example: five entries with none erased and
                        // chunks of four give SHA1 over entries 0..3 and SHA2 on entry 4, which is
                        // the last entry, so the result is All_stages. If entry 3 is erased, the
                        // SHA2 is on entry 2 and the result is Erase_stages.
                        boolean isPerfect = Arrays.equals(newPartition.address, sha2Partition.address);
                        if (isPerfect) {
                            agentSkipType = SkipType.All_stages;
                        } else {
                            agentSkipType = SkipType.Erase_stages;
                        }
                    }
                } else {
                    // A single differing chunk overrides every earlier false mark, so every
                    // partition in the session map is treated as changed.
                    logger.d(logTag, "step = reset all partition mIsDiff = true");
                    ArrayList<PartitionEntry> partions = new ArrayList<>(sessionMap.values());
                    for (PartitionEntry partition : partions) {
                        partition.isDiff = true;
                    }
                }
            }
        }

        // Finish
        SkipType clientSkipType = SkipType.All_stages;
        logger.d(logTag, "state = agentSkipType: "+agentSkipType.toString());
        logger.d(logTag, "state = clientSkipType: "+clientSkipType);

        // The client side is fixed at All_stages, so skipType takes the agent result when that is
        // All_stages or Erase_stages, and keeps its earlier value when it is None.
        if (agentSkipType == clientSkipType) {
            skipType = agentSkipType;
        } else if (agentSkipType == SkipType.Erase_stages) {
            skipType = SkipType.Erase_stages;
        }

        return true;
    }

    /**
     * Handles a 0x5D response, marks the command as done and records
     * the device-side hash by key.
     */
    @Override
    public final boolean checkResponse(byte[] data, byte step, int raceType) {
        // Replies of other race types are logged and rejected without being counted.
        if (raceType != 0x5D) {
            LogUtil.logRaceType("state = raceType: ", raceType , logger, logTag);
            return false;
        }
        // Only step 0 is parsed; any other value returns false and leaves the query open.
        if (step == 0) {
            ++this.processedCount;

            logger.d(logTag, "state = " + "Comparing: "+this.processedCount+" / "+this.totalCount);

            // The reply layout is fixed: data[8] is the role, data[9..12] the address,
            // data[13..16] the block size and data[17..48] a 32-byte hash, so data needs at least
            // 49 bytes or arraycopy throws.
            byte       change        = data[7];
            byte       role          = data[8];
            byte[]     addr          = new byte[4];
            byte[]     blkSzBuff     = new byte[4];

            System.arraycopy(data, 9, addr, 0, addr.length);
            // The key is built the same way as in buildPartitions, so each reply finds its query
            // in cmdMap.
            String reqKey = ByteUtils.toHex("", addr) + ByteUtils.byteToHex(role);
            BlockKey key = new BlockKey();
            key.address = ByteUtils.toHex("", addr);
            key.role = String.valueOf(role);

            // A reply to a query that is already done returns false and stores nothing; a reply
            // whose address has no queued query is still stored if a hash key matches.
            CommandPacket fotaFlags = (CommandPacket) cmdMap.get(reqKey);
            if (fotaFlags != null) {
                if (fotaFlags.isDone()) {
                    return false;
                } else {
                    fotaFlags.markDone();
                }
            }

            System.arraycopy(data, 13, blkSzBuff, 0, blkSzBuff.length);
            byte[] sha = new byte[32];
            System.arraycopy(data, 17, sha, 0, sha.length);

            // The lookup uses a new BlockKey instance, so a match depends on BlockKey equality
            // over address and role.
            if (this.sha1ByKey.containsKey(key)) {
                this.sha1Received.put(key, sha);
            }

            if (this.sha2ByKey.containsKey(key)) {
                this.sha2Received.put(key, sha);
            }

            return true;
        }
        return false;
    }

    /**
     * Queues a SHA2 query for the last partition of the leading run of
     * partitions that are not skipped, then groups the partitions before
     * it into chunks and queues one SHA1 query per chunk.
     */
    public final void buildPartitions(ArrayList<PartitionEntry> sessionMap) {

        Byte role = 0x00;
        int last = sessionMap.size() -1;
        // The last entry of the list is stored here, and isCompleted compares its address with the
        // SHA2 partition's address.
        firstPartitionByRole.put(String.valueOf(role), sessionMap.get(last));

        // This is the index of the last entry before the first erased one; it is -1 only when
        // entry 0 is erased, a case enqueueCommands already excludes.
        int lastUnskippedSlot = -1;
        for (int i = 0; i < sessionMap.size(); i++) {
            if (sessionMap.get(i).isErased) {
                break;
            }
            lastUnskippedSlot = i;
        }

        Map cmdMap = this.cmdMap;
        ConcurrentLinkedQueue queue = this.cmdQueue;

        DeviceSession device = this.device;

        // The SHA2 query covers only this one partition, sent with its own address and length.
        if (lastUnskippedSlot >= 0) {
            PartitionEntry partition = sessionMap.get(lastUnskippedSlot);
            byte[] addr = partition.address;
            byte[] sizeArray = ByteUtils.intToBytes(partition.length);
            String reqKey = ByteUtils.toHex("", addr) + ByteUtils.byteToHex(role);

            BlockKey blockKey = new BlockKey();
            blockKey.role = String.valueOf(role);
            blockKey.address = ByteUtils.toHex("", addr);

            partitionByKey.put(blockKey, partition);

            sha2ByKey.put(blockKey, partition.sha2);

            CommandPacket cmd = new CommandPacket((byte) 0x00, device.getFotaFlags(), addr, sizeArray, 0x01);
            queue.offer(cmd);
            cmdMap.put(reqKey, cmd);
        }

        // The entries before the SHA2 one are hashed in chunks; when the leading run has a single
        // entry, there are no chunks.
        if (lastUnskippedSlot > 0) {
            ArrayList<PartitionEntry> partitionSet1 = new ArrayList<>();

            byte[] sha1Data = new byte[0];
            // 4 KB sectors per chunk
            final int INIT_SLOT = maxChunkSize / 4096;
            BlockKey blockKey = null;
            for (int i = 0; i < lastUnskippedSlot; i++) {
                PartitionEntry partition = sessionMap.get(i);
                // Example: INIT_SLOT 4 and lastUnskippedSlot 9 give the chunks 0..3, 4..7 and 8,
                // each keyed by the address of its first entry.
                if (i % INIT_SLOT == 0) { // Start
                    partitionSet1 = new ArrayList<>();
                    sha1Data = new byte[0];

                    blockKey = new BlockKey();
                    blockKey.address = ByteUtils.toHex("", partition.address);
                    blockKey.role = String.valueOf(role);
                }

                if (!partition.isErased) {
                    partitionSet1.add(partition);
                    sha1Data = BaseController.concat(sha1Data, partition.data);
                }

                // A chunk closes after INIT_SLOT entries or at the entry just before the SHA2 one,
                // and its list and the hash of its concatenated data are then stored.
                if ((i % INIT_SLOT == INIT_SLOT -1) || i == lastUnskippedSlot-1) { // End
                    this.partitionsByKey.put(blockKey, partitionSet1);
                    this.sha1ByKey.put(blockKey, DigestUtils.computeHash(sha1Data));
                }
            }

            // The chunks come out in HashMap order, so their queries are not queued in address
            // order.
            Iterator<ArrayList<PartitionEntry>> iter = this.partitionsByKey.values().iterator();
            while (iter.hasNext()) {
                ArrayList<PartitionEntry> partitions = iter.next();
                if (partitions.size() > 0) {
                    // The query starts at the chunk's first address and its length is the sum of
                    // the lengths of the chunk's partitions.
                    int newSize = 0;
                    byte[] addr = partitions.get(0).address;
                    Iterator iterator = partitions.iterator();
                    while (iterator.hasNext()) {
                        PartitionEntry partition = (PartitionEntry) iterator.next();
                        newSize = partition.length + newSize;
                    }

                    byte[] sizeArray = ByteUtils.intToBytes(newSize);
                    String reqKey = ByteUtils.toHex("", addr) + ByteUtils.byteToHex((byte) 0x00);

                    CommandPacket cmd = new CommandPacket((byte) 0x00, device.getFotaFlags(), addr, sizeArray, 0x01);
                    queue.offer(cmd);
                    cmdMap.put(reqKey, cmd);
                }
            }
        }
    }
}
