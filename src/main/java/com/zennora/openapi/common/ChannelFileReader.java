/*
 * Gets the v1 channel from an APK's file tail: ZipChannelReader extracts the encrypted block and
 * ChannelDecryptor turns it into text. A read failure is printed here and gives null.
 */
package com.zennora.openapi.common;

import java.io.File;

public final class ChannelFileReader {

    /**
     * Reads the v1 channel block at the file's tail and decrypts it like the v2 value. Returns null
     * when the file has none or it can't be read.
     */
    public static String readChannel(File apk) {
        byte[] channelInfo;
        try {
            channelInfo = ZipChannelReader.readZipChannelInfo(apk);
        } catch (Exception e) {
            System.out.println("readChannel from file tail failed: " + e.getMessage());
            return null;
        }
        return ChannelDecryptor.decrypt(channelInfo);
    }
}
