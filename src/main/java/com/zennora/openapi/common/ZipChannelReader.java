/*
 * Reads a channel record appended to the end of a file. The record is laid out as payload bytes,
 * then a 2-byte little-endian length, then the magic bytes from Constants.ZIP_MAGIC. It returns
 * the raw payload and throws when the magic or a positive length is missing. Once opened, the file
 * is closed on every path.
 */
package com.zennora.openapi.common;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ZipChannelReader {
    public static byte[] readZipChannelInfo(File file) throws Exception {
        RandomAccessFile randomAccessFile = null;
        byte[] zipChannelInfo = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            // 读取末尾的区块
            long fileLength = randomAccessFile.length();
            // read and validate magic bytes
            byte[] zipMagicFile = new byte[Constants.ZIP_MAGIC.length];
            // For a file shorter than the magic, this seek offset is negative, and
            // RandomAccessFile rejects it with an IOException.
            randomAccessFile.seek(fileLength - zipMagicFile.length);
            randomAccessFile.readFully(zipMagicFile);
            if (!isZipMagic(zipMagicFile)) {
                throw new Exception("zip v1 magic not found");
            }
            // read and validate the zip channel info v1 block length
            randomAccessFile.seek(fileLength - zipMagicFile.length - 2);
            byte[] lengthBytes = new byte[2];
            randomAccessFile.readFully(lengthBytes);
            // The length is read as a signed short, so only lengths 1 to 32767 pass the check
            // below.
            short zipChannelBlockV1Length = ByteBuffer.wrap(lengthBytes).order(ByteOrder.LITTLE_ENDIAN).getShort(0);
            if (zipChannelBlockV1Length <= 0) {
                throw new Exception("zip channel info not found");
            }
            // read and validate the zip channel info v1 block
            randomAccessFile.seek(fileLength - zipMagicFile.length - 2 - zipChannelBlockV1Length);
            zipChannelInfo = new byte[zipChannelBlockV1Length];
            randomAccessFile.readFully(zipChannelInfo);
        }  finally {
            if(randomAccessFile != null){
                randomAccessFile.close();
            }
        }
        return zipChannelInfo;
    }

    /**
     * Compares byte by byte; an array whose length differs from the magic's fails at once.
     */
    private static boolean isZipMagic(byte[] magicBytes) {
        if (magicBytes.length != Constants.ZIP_MAGIC.length) {
            return false;
        }
        for (int i = 0; i < Constants.ZIP_MAGIC.length; i++) {
            if (magicBytes[i] != Constants.ZIP_MAGIC[i]) {
                return false;
            }
        }
        return true;
    }
}
