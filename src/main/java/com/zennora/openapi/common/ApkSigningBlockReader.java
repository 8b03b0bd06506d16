/*
 * Locates and returns the APK Signing Block of a file. It finds the ZIP end-of-central-directory
 * record, rejects ZIP64 archives and checks that the central directory ends exactly at that
 * record. It then reads the 24-byte footer just before the central directory and, if the magic
 * matches, reads the whole block. The returned buffer is little-endian, positioned at 0 and begins
 * with the block's 8-byte size field. Malformed input raises ApkFormatException; a null, missing
 * or non-file argument returns null. Once opened, the file is closed on every path.
 */
package com.zennora.openapi.common;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ApkSigningBlockReader {
    public static ByteBuffer readApkSigningBlock(File apk) throws ByteBufferSlices.ApkFormatException, IOException {
        if (apk == null || !apk.exists() || !apk.isFile()) {
            return null;
        }
        RandomAccessFile fr = new RandomAccessFile(apk, "r");
        ByteBuffer result = null;
        try{
            //读取legacy eocd
            long fileSize = fr.length();
            Pair<ByteBuffer, Long> eocdAndOffsetInFile = null;
            // Files shorter than the minimum record size skip the search and fail below as not an
            // APK.
            if (fileSize >= ZipEocdLocator.EOCD_MIN_SIZE) {
                eocdAndOffsetInFile = ZipEocdLocator.findEocd(fr, 0);
                if (eocdAndOffsetInFile == null) {
                    //未找到不带注释的EOCD时，按最大注释长度重新查找
                    eocdAndOffsetInFile = ZipEocdLocator.findEocd(fr, 65535);
                }
            }
            if (eocdAndOffsetInFile == null) {
                throw new ByteBufferSlices.ApkFormatException("Not an APK file: ZIP End of Central Directory record not found");
            }

            //检查是否有Zip64 eocd，有则不支持
            ByteBuffer eocd = eocdAndOffsetInFile.first;
            long eocdOffset = eocdAndOffsetInFile.second;
            boolean zip64EocdLocatorFound = false;
            // The code checks a 4-byte value 20 bytes before the end record; the exception text
            // below treats a match as a ZIP64 archive.
            long zip64EocdLocatorOffset = eocdOffset - 20L;
            if (zip64EocdLocatorOffset >= 0) {
                fr.seek(zip64EocdLocatorOffset);
                zip64EocdLocatorFound = (fr.readInt() == 1347094023);
            }
            if (zip64EocdLocatorFound) {
                throw new ByteBufferSlices.ApkFormatException("ZIP64 APK not supported");
            }


            //读取zip偏移量，并对offset校验
            ZipEocdLocator.assertByteOrderLittleEndian(eocd);
            // Central directory offset, read as an unsigned 32-bit value from byte 16 of the end
            // record; its size comes from byte 12 below.
            long cdOffset = ZipEocdLocator.readUint32(eocd, eocd.position() + 16);
            if (cdOffset >= eocdOffset) {
                throw new ByteBufferSlices.ApkFormatException("ZIP Central Directory offset out of range: " + cdOffset + ". ZIP End of Central Directory offset: " + eocdOffset);
            }

            //检查中央目录区是否紧接着EOCD
            ZipEocdLocator.assertByteOrderLittleEndian(eocd);
            // Example: a central directory at 100000 with size 2000 passes only if the end record
            // sits at 102000.
            long cdSize = ZipEocdLocator.readUint32(eocd, eocd.position() + 12);
            // The central directory's offset plus its size must land exactly on the EOCD.
            if (cdOffset + cdSize != eocdOffset) {
                throw new ByteBufferSlices.ApkFormatException("ZIP Central Directory is not immediately followed by End of Central Directory");
            }
            // At least 32 bytes must precede the central directory: room for the 24-byte footer
            // and the block's leading 8-byte size field.
            if (cdOffset < 32L) {
                throw new ByteBufferSlices.ApkFormatException("APK too small for APK Signing Block. ZIP Central Directory offset: " + cdOffset);
            }

            //开始读取signing block
            // 读取中央目录区之前的24字节
            ByteBuffer apkSigningBlock = ByteBuffer.allocate(24);
            apkSigningBlock.order(ByteOrder.LITTLE_ENDIAN);
            fr.seek(cdOffset - apkSigningBlock.capacity());
            fr.readFully(apkSigningBlock.array(), apkSigningBlock.arrayOffset(), apkSigningBlock.capacity());

            //检查后16字节为魔数
            long realSigningLength = apkSigningBlock.getLong(0);
            long realSigningMagicLow = apkSigningBlock.getLong(8);
            long realSigningMagicHigh = apkSigningBlock.getLong(16);
            if (realSigningMagicLow != 2334950737559900225L || realSigningMagicHigh != 3617552046287187010L) {
                throw new ByteBufferSlices.ApkFormatException("No APK Signing Block before ZIP Central Directory");
            }
            // The stored size excludes the leading 8-byte field, so it must cover at least the
            // 24-byte footer, and adding 8 to it must still fit in an int.
            if (realSigningLength < apkSigningBlock.capacity() || (realSigningLength > Integer.MAX_VALUE - 8)) {
                throw new ByteBufferSlices.ApkFormatException("APK Signing Block size out of range: " + realSigningLength);
            }

            // Example: a footer size of 4096 with the central directory at 100000 gives a
            // 4104-byte block starting at 95896.
            int signBlockTotalSize = (int)(realSigningLength + 8L);
            long signingBlockOffset = cdOffset - signBlockTotalSize;
            if (signingBlockOffset < 0) {
                throw new ByteBufferSlices.ApkFormatException("APK Signing Block offset out of range: " + signingBlockOffset);
            }

            //根据签名块的大小，读取整个签名块
            apkSigningBlock = ByteBuffer.allocate(signBlockTotalSize);
            apkSigningBlock.order(ByteOrder.LITTLE_ENDIAN);
            fr.seek(signingBlockOffset);
            fr.readFully(apkSigningBlock.array(), apkSigningBlock.arrayOffset(), apkSigningBlock.capacity());
            // The same size is stored at both ends of the block; a mismatch means the footer does
            // not belong to a block starting at this offset.
            long headerSigningLength = apkSigningBlock.getLong(0);
            if (headerSigningLength != realSigningLength) {
                throw new ByteBufferSlices.ApkFormatException("APK Signing Block sizes in header and footer do not match: " + headerSigningLength + " vs " + realSigningLength);
            }

            result = apkSigningBlock;
        } finally {
            fr.close();
        }
        return result;
    }
}
