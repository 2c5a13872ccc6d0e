/*
 * Asks both devices which 4 KB blocks of their target flash are already erased and records the
 * answer on each PartitionEntry. enqueueCommands splits each role's image into 4 KB PartitionEntry
 * objects and queues one status query per maxChunkSize span. checkResponse appends each returned
 * bitmap to a per-role buffer and totals the bits. Once every query has answered, isCompleted
 * decodes the buffers into isErased flags through applyEraseStatus and picks a SkipType from the
 * counts. resultMap and responseMap are rebuilt here.
 */
package app.fota.tws;

import fota.DeviceSession;
import fota.stage.FotaStage;
import fota.stage.PartitionEntry;
import fota.stage.SkipType;

import race.CommandPacket;
import role.DeviceRole2;
import util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;

public final class GetEraseStatusStep extends FotaStage {

    /**
     * For each role, the sum over answered queries of queried length divided by 4096, which is the
     * number of status bits expected.
     */
    public int partnerEraseBitTotal;
    public int agentEraseBitTotal;
    public int initialQueuedSize = 0;
    /**
     * Set by applyEraseStatus: erased entries and total entries per role, compared in isCompleted.
     */
    public int agentErasedCount;
    public int partnerErasedCount;
    public int completedResponseCount = 0;
    public int agentPartitionCount;
    public int partnerPartitionCount;

    /**
     * A role's status bitmaps concatenated in the order responses arrive; applyEraseStatus reads
     * them as one bit per entry.
     */
    public final ByteArrayOutputStream agentEraseStatusBytes = new ByteArrayOutputStream();
    public final ByteArrayOutputStream partnerEraseStatusBytes = new ByteArrayOutputStream();

    public GetEraseStatusStep(DeviceSession deviceSession) {
        super(deviceSession);
        raceId = 0x433;
        raceType = 0x5D;
        logTag = "23_TwsGetEraseStatusExt";
    }

    @Override
    public void enqueueCommands() {
        logger.d("", "fota_step = TWS Get Partition Erase Status");

        InputStream inputStreamAgent = device.getAgentInputStream();
        InputStream inputStreamPartner = device.getPartnerInputStream();

        // Fresh maps on each run; the agent's entries go to responseMap when the agent is the
        // right-side device and to resultMap otherwise.
        resultMap = new LinkedHashMap();
        responseMap = new LinkedHashMap();

        loadPartitions(DeviceRole2.AGENT, inputStreamAgent, device.isAgentIsRightFlag() ? responseMap : resultMap);
        loadPartitions(DeviceRole2.PARTNER, inputStreamPartner, device.isAgentIsRightFlag() ? resultMap : responseMap);

        initialQueuedSize = cmdQueue.size();
        completedResponseCount = 0;
        // Both values are ceiling divisions of entry count times 16 by defaultType, timeoutCounter
        // from resultMap and flags from responseMap. Example: 101 entries with defaultType 64 give
        // 1616 / 64 = 25 remainder 16, so 26.
        timeoutCounter = resultMap.values().size() * 16 / defaultType;
        if ((resultMap.values().size() * 16) % defaultType != 0) {
            timeoutCounter += 1;
        }
        flags = responseMap.values().size() * 16 / defaultType;
        if ((responseMap.values().size() * 16) % defaultType != 0) {
            flags += 1;
        }

        logger.d(logTag, "variable = mInitialQueuedSize: " + initialQueuedSize);
    }


    @Override
    public boolean isCompleted() {
        // Decoding waits until every queued query has a response.
        for (CommandPacket packet : (Collection<CommandPacket>) cmdMap.values()) {
            if (!packet.isRespReceived()) {
                return false;
            }
        }
        logger.d(logTag, "state = all resp collected");
        applyEraseStatus(agentEraseStatusBytes.toByteArray(), (byte) 0, agentEraseBitTotal);
        applyEraseStatus(partnerEraseStatusBytes.toByteArray(), (byte) 1, partnerEraseBitTotal);

        final ArrayList<PartitionEntry> resultList = new ArrayList<>(resultMap.values());
        final ArrayList<PartitionEntry> responseList = new ArrayList<>(responseMap.values());

        // If every entry of both roles is erased, the result is CompareErase_stages. Otherwise, if
        // both first entries are erased, it is Compare_stages; failing that, skipType is left as
        // it was. The get(0) calls need both maps to be non-empty.
        if (agentErasedCount == agentPartitionCount && partnerErasedCount == partnerPartitionCount) {
            logger.d(logTag, "state = SKIP_TYPE.CompareErase_stages");
            skipType = SkipType.CompareErase_stages;
        } else {
            if (resultList.get(0).isErased && responseList.get(0).isErased) {
                logger.d(logTag, "state = SKIP_TYPE.Compare_stages");
                skipType = SkipType.Compare_stages;
            }
        }
        return true;
    }

    @Override
    public boolean checkResponse(byte[] rawResponse, byte type, int id) {
        if (id != 0x5D) {
            logger.d(logTag, "variable = raceType: " + id);
            return false;
        }

        if (type == 0) {
            // The layout is result code at 7, role at 8, a 4-byte address at 9, a 4-byte queried
            // length at 13, a 2-byte status size at 17 and the status bytes from 19.
            if (rawResponse == null || rawResponse.length < 19) {
                return false;
            }
            byte resultCode = rawResponse[7];
            byte deviceIndex = rawResponse[8];
            logger.d(logTag, "variable = role: " + String.valueOf(deviceIndex));

            byte[] partitionAddress = new byte[4];
            byte[] originalPartitionLength = new byte[4];
            byte[] eraseStatusLength = new byte[2];
            byte[] eraseStatus;

            System.arraycopy(rawResponse, 9, partitionAddress, 0, 4);
            logger.d(logTag, "variable = partitionAddress: " + ByteUtils.toHexString("", partitionAddress));
            System.arraycopy(rawResponse, 13, originalPartitionLength, 0, 4);
            logger.d(logTag, "variable = partitionLength: " + ByteUtils.toHexString("", originalPartitionLength));
            // One status bit per 4 KB block: a queried length of 0x4000 gives 4 bits.
            int eraseBit = ByteUtils.bytesToInt(originalPartitionLength);
            eraseBit /= 0x1000;
            logger.d(logTag, "variable = totalBitNum: " + eraseBit);

            System.arraycopy(rawResponse, 17, eraseStatusLength, 0, 2);
            logger.d(logTag, "variable = eraseStatusSize: " + ByteUtils.toHexString("", eraseStatusLength));
            int eraseStatusSize = ByteUtils.bytesToU16(eraseStatusLength[1], eraseStatusLength[0]);
            logger.d(logTag, "variable = eraseStatusByteLen: " + eraseStatusSize);
            // Rejects a declared size that would read past the end of the packet.
            if (eraseStatusSize < 0 || eraseStatusSize > rawResponse.length - 19) {
                return false;
            }
            eraseStatus = new byte[eraseStatusSize];
            System.arraycopy(rawResponse, 19, eraseStatus, 0, eraseStatusSize);
            logger.d(logTag, "variable = eraseStatus: " + ByteUtils.toHexString("", eraseStatus));

            // An unknown key is acknowledged with true but adds nothing; a repeated response for a
            // known key returns false, so its bits are not appended twice.
            String key = ByteUtils.toHexString("", partitionAddress) + ByteUtils.byteToHexString(deviceIndex);
            CommandPacket data = (CommandPacket) cmdMap.get(key);
            if (data != null) {
                if (data.isRespReceived()) {
                    return false;
                }
                data.markRespReceived();
                // Role 0 is the agent; any other value is counted for the partner.
                if (deviceIndex == 0) {
                    agentEraseBitTotal += eraseBit;
                    try {
                        agentEraseStatusBytes.write(eraseStatus);
                    } catch (IOException e) {
                        logger.e(e);
                    }
                } else {
                    partnerEraseBitTotal += eraseBit;
                    try {
                        partnerEraseStatusBytes.write(eraseStatus);
                    } catch (IOException e) {
                        logger.e(e);
                    }
                }
                completedResponseCount++;
                logger.d(logTag, "state = " + "GetPartitionEraseStatus: " + completedResponseCount + " / " + initialQueuedSize);
            }
            return true;
        }
        return false;
    }

    /**
     * Turns one role's concatenated bitmap into isErased flags on that role's entries, in map
     * order, and stores the erased and total counts. The number of bits read is capped by
     * bitCount, by the bitmap length and by the entry list. Entries past that limit keep their
     * previous flag and are not counted here.
     */
    public final void applyEraseStatus(byte[] eraseStatus, byte role, int bitCount) {
        logger.d(logTag, "state = role:" + ((int) role) + "; isRight:" + device.isAgentIsRightFlag());
        boolean isAgent = (role == 0);
        LinkedHashMap data;
        // The XOR picks resultMap for the agent when it is not on the right and for the partner
        // when it is, matching enqueueCommands.
        if (device.isAgentIsRightFlag() ^ isAgent) {
            data = resultMap;
        } else {
            data = responseMap;
        }
        final ArrayList<PartitionEntry> partitions = new ArrayList<>(data.values());
        int erasedCount = 0;
        int bitLimit = Math.min(bitCount, Math.min(eraseStatus.length * 8, partitions.size()));
        // One bit per partition entry, most significant bit first
        for (int index = 0; index < bitLimit; index++) {
            int byteIndex = index / 8;
            int bitIndex = index % 8;
            // Example: status byte 0xA0 marks entries 0 and 2 as erased and entries 1 and 3 to 7
            // as not erased.
            int mask = 128 >> bitIndex;
            boolean isErased = (eraseStatus[byteIndex] & mask) == mask;
            partitions.get(index).isErased = isErased;
            if (isErased) {
                erasedCount += 1;
            }
            logger.d(logTag, "state = " + "partition " + index + " isErased: " + isErased);
        }
        if (role == 0) {
            // The total is the whole map size, so any entry left without a status bit keeps the
            // erased count below it.
            agentPartitionCount = data.size();
            agentErasedCount = erasedCount;
        } else {
            partnerPartitionCount = data.size();
            partnerErasedCount = erasedCount;
        }
    }

    /**
     * Splits one role's image into 4 KB entries keyed by hex address from the role's start
     * address, then queues erase-status queries over the same span in maxChunkSize pieces. An
     * IOException reports a FOTA error; if it happens while reading, no query is queued for this
     * role.
     */
    public final void loadPartitions(DeviceRole2 role, InputStream inputStream, LinkedHashMap entries) {
        int startAddress;
        if (role == DeviceRole2.AGENT) {
            startAddress = device.getAgentStartAddress();
        } else {
            startAddress = device.getPartnerStartAddress();
        }
        byte[] buffer = new byte[0x1000];
        Arrays.fill(buffer, (byte) -1);
        int totalLength = 0;
        try {
            int bytesRead;
            // One entry per 4 KB block of the image
            while ((bytesRead = readBlock(inputStream, buffer)) != -1) {
                // Each block counts as a full 0x1000 bytes, even a short final one, so the queried
                // span is rounded up to whole blocks.
                totalLength += 0x1000;
                byte[] address = ByteUtils.intToBytes(startAddress);
                entries.put(ByteUtils.toHexString("", address), new PartitionEntry(address, buffer, bytesRead));
                startAddress += 0x1000;
            }
            // Example: 10 blocks (40960 bytes) with maxChunkSize 16384 give two full queries, at
            // start and start + 16384, and one 8192-byte query at start + 32768.
            int fullBlocks = totalLength / maxChunkSize;
            int remainingBytes = totalLength % maxChunkSize;
            // Despite their names, both arrays are query lengths: the full chunk size and the
            // remainder.
            byte[] fullBlockAddress = ByteUtils.intToBytes(maxChunkSize);
            byte[] memoryType = ByteUtils.intToBytes(remainingBytes);
            if (role == DeviceRole2.AGENT) {
                startAddress = device.getAgentStartAddress();
            } else {
                startAddress = device.getPartnerStartAddress();
            }
            for (int i = 0; i < fullBlocks; i++) {
                byte[] address = ByteUtils.intToBytes(startAddress);
                String key = ByteUtils.toHexString("", address) + ByteUtils.byteToHexString(role.getId());
                CommandPacket command = new CommandPacket(role.getId(), device.getFotaFlags(), address, fullBlockAddress, 2);
                cmdQueue.offer(command);
                cmdMap.put(key, command);
                startAddress += maxChunkSize;
            }
            if (remainingBytes > 0) {
                byte[] address = ByteUtils.intToBytes(startAddress);
                String key = ByteUtils.toHexString("", address) + ByteUtils.byteToHexString(role.getId());
                CommandPacket command = new CommandPacket(role.getId(), device.getFotaFlags(), address, memoryType, 2);
                cmdQueue.offer(command);
                cmdMap.put(key, command);
            }
        } catch (IOException e) {
            device.notifyFotaError(e.getMessage());
        }
    }

    /**
     * Fills buf as far as the stream allows, retrying short reads. It returns -1 only when nothing
     * at all was read, so a partial last block comes back with its byte count while the rest of
     * buf keeps its earlier content.
     */
    private static int readBlock(InputStream in, byte[] buf) throws IOException {
        int total = 0;
        while (total < buf.length) {
            int n = in.read(buf, total, buf.length - total);
            if (n == -1) {
                break;
            }
            total += n;
        }
        return total == 0 ? -1 : total;
    }
}
