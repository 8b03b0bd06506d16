/*
 * Helpers that cut views out of a ByteBuffer without copying its content. One extracts the signing
 * block payload, and the other consumes the next n bytes of a buffer. The file also holds the
 * checked exception used for malformed APK structure.
 */
package com.zennora.openapi.common;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class ByteBufferSlices {

    /** APK结构格式异常 **/
    public static final class ApkFormatException extends Exception {
        public ApkFormatException(String message) {
            super(message);
        }
    }


    /**
     * Returns a view of bytes 8 up to end, skipping the block's leading size field, in the
     * source's byte order; the source's position and limit are restored afterward. Example: end
     * 100 gives a 92-byte payload.
     */
    public static ByteBuffer sliceSigningBlockPayload(ByteBuffer apkSign, int end) {
        if (end < 8) {
            throw new IllegalArgumentException("end < start: " + end + " < 8");
        } else {
            int capacity = apkSign.capacity();
            if (end > capacity) {
                throw new IllegalArgumentException("end > capacity: " + end + " > " + capacity);
            } else {
                int originalLimit = apkSign.limit();
                int originalPosition = apkSign.position();
                ByteBuffer payload;
                try {
                    // Position goes to 0 before the limit changes, so lowering the limit never
                    // clashes with the current position; the finally block uses the same order
                    // when restoring.
                    apkSign.position(0);
                    apkSign.limit(end);
                    apkSign.position(8);
                    payload = apkSign.slice();
                    payload.order(apkSign.order());
                } finally {
                    apkSign.position(0);
                    apkSign.limit(originalLimit);
                    apkSign.position(originalPosition);
                }

                return payload;
            }
        }
    }

    /**
     * Returns a view of the next size bytes from the current position and advances the source past
     * them, leaving its limit unchanged. Example: position 4, size 10, limit 20 gives a 10-byte
     * slice and position 14.
     */
    public static ByteBuffer sliceBuffer(ByteBuffer buffer, int size) {
        if (size < 0) {
            throw new IllegalArgumentException("size: " + size);
        } else {
            int originalLimit = buffer.limit();
            int position = buffer.position();
            int end = position + size;
            // end < position catches int overflow of position + size.
            if (end < position || end > originalLimit) {
                throw new BufferUnderflowException();
            }
            buffer.limit(end);
            ByteBuffer slice;
            try {
                slice = buffer.slice();
                slice.order(buffer.order());
                buffer.position(end);
            } finally {
                buffer.limit(originalLimit);
            }
            return slice;
        }
    }
}
