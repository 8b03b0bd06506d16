/*
 * Splits an APK Signing Block into its ID-value pairs, keyed by id and kept in file order.
 * ApkSigningBlockReader finds the block, ByteBufferSlices cuts out the pair area, and the loop
 * walks it one pair at a time. Any exception on the way is printed and turns into null.
 */
package com.zennora.openapi.common;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

public final class IdValueMapReader {

    /**
     * Returns the ID-value pairs of the APK Signing Block. Each pair is a uint64 length, then a
     * uint32 id and the value. The values are slices of the block's buffer. Returns null when the
     * file has no readable signing block or its pairs are malformed.
     */
    public static Map<Integer, ByteBuffer> readIdValueMap(File apk) {
        try {
            ByteBuffer apkSigningBlock = ApkSigningBlockReader.readApkSigningBlock(apk);
            if (apkSigningBlock == null) {
                return null;
            }
            // The pairs lie between the leading 8-byte size and the 24-byte footer.
            ByteBuffer pairs = ByteBufferSlices.sliceSigningBlockPayload(apkSigningBlock, apkSigningBlock.capacity() - 24);
            Map<Integer, ByteBuffer> idValues = new LinkedHashMap<>();
            while (pairs.hasRemaining()) {
                long length = pairs.getLong();
                // The length counts the id and the value. Below 4 leaves no room for the id, and
                // above remaining would read past the pair area. Because of this check, the int
                // cast below can't overflow.
                if (length < 4 || length > pairs.remaining()) {
                    throw new ByteBufferSlices.ApkFormatException("APK Signing Block pair length out of range: " + length);
                }
                int id = pairs.getInt();
                // A repeated id replaces the earlier value but keeps the first one's place in the
                // LinkedHashMap order.
                idValues.put(id, ByteBufferSlices.sliceBuffer(pairs, (int) length - 4));
            }
            return idValues;
        } catch (Exception e) {
            System.out.println("readIdValueMap failed: " + e.getMessage());
            return null;
        }
    }
}
