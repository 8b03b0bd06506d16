/*
 * Finds a ZIP's End of Central Directory record by reading only the file's tail and scanning it
 * from the smallest possible record outward. The returned buffer shares the tail's bytes and is
 * little-endian. assertByteOrderLittleEndian and readUint32 serve callers that read the record's
 * fields at absolute offsets.
 */
package com.zennora.openapi.common;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ZipEocdLocator {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_COMMENT_LENGTH_OFFSET = 20;

    /**
     * Returns the ZIP End of Central Directory record, with its comment, as a little-endian buffer
     * positioned at the record's start, and the record's offset in the file. Returns null when no
     * record lies within maxCommentSize bytes of comment before the file's end.
     */
    public static Pair<ByteBuffer, Long> findEocd(RandomAccessFile file, int maxCommentSize) throws IOException {
        long fileSize = file.length();
        // The tail holds the 22-byte record plus up to maxCommentSize bytes of comment, capped at
        // the file size. For example, a 100-byte file with maxCommentSize 65535 is read whole.
        int tailSize = (int) Math.min(fileSize, EOCD_MIN_SIZE + (long) maxCommentSize);
        ByteBuffer tail = ByteBuffer.allocate(tailSize);
        tail.order(ByteOrder.LITTLE_ENDIAN);
        long tailOffset = fileSize - tailSize;
        file.seek(tailOffset);
        file.readFully(tail.array(), tail.arrayOffset(), tailSize);

        // A record counts only when its comment length reaches exactly to the file's end.
        for (int commentLength = 0; commentLength <= tailSize - EOCD_MIN_SIZE; commentLength++) {
            int recordStart = tailSize - EOCD_MIN_SIZE - commentLength;
            if (tail.getInt(recordStart) == EOCD_SIGNATURE
                    && (tail.getShort(recordStart + EOCD_COMMENT_LENGTH_OFFSET) & 0xffff) == commentLength) {
                tail.position(recordStart);
                ByteBuffer eocd = tail.slice();
                // slice() always starts in big-endian order, so the order is set again.
                eocd.order(ByteOrder.LITTLE_ENDIAN);
                // The record's file offset is the tail's file offset plus the record's index
                // within the tail.
                return Pair.of(eocd, tailOffset + recordStart);
            }
        }
        return null;
    }

    /**
     * Checks that the record is read little-endian, as ZIP stores it. The position stays at the
     * record's start, so callers read its fields at position() plus the field's offset.
     */
    public static void assertByteOrderLittleEndian(ByteBuffer eocd) {
        if (eocd.order() != ByteOrder.LITTLE_ENDIAN) {
            throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
        }
    }

    public static long readUint32(ByteBuffer buffer, int offset) {
        // The mask widens the 32-bit field to an unsigned value, so 0xFFFFFFFF reads as 4294967295
        // rather than -1.
        return buffer.getInt(offset) & 0xffffffffL;
    }
}
