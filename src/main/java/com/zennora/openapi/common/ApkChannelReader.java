/*
 * Resolves the app's channel name once and caches it. It opens the installed APK from the
 * application's source directory and first looks for an encrypted entry in the signing block's
 * ID-value map, decrypting it with ChannelDecryptor. If that yields nothing, it falls back to a
 * channel read from the file by ChannelFileReader. The result is normalised by its prefix before
 * caching.
 */
package com.zennora.openapi.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;

public class ApkChannelReader  {
    /**
     * volatile so the double-checked lock in getChannel publishes the value to other threads; a
     * null result is stored as null, so the whole lookup runs again on the next call.
     */
    private static volatile String channelCache = null;

    public static String getChannel(Context context) {
        if (channelCache == null) {
            synchronized (ApkChannelReader.class) {
                if (channelCache == null) {
                    ByteBuffer byteBuffer = null;
                    String channel = null;
                    byte[] channelInfo = null;
                    // 尝试从apkV2签名块中读取渠道号
                    String apkPath = getApkPath(context);
                    File destApk = new File(apkPath);
                    System.out.println("try to read channel info from apk : " + destApk.getAbsolutePath());
                    if (destApk.exists() && destApk.isFile()) {
                        Map<Integer, ByteBuffer> idValueMap = IdValueMapReader.readIdValueMap(destApk);
                        System.out.println("getByteBufferValueById , destApk " + destApk.getAbsolutePath() + " IdValueMap = " + idValueMap);
                        if (idValueMap != null) {
                            // 渠道信息在签名块中的ID
                            byteBuffer = idValueMap.get(-1725798657);
                        }
                        System.out.println("getByteValueById , id = -1725798657 , value = " + byteBuffer);
                        if (byteBuffer != null) {
                            // Copies only the bytes between position and limit, shifted by the
                            // array offset, so a view into a larger backing array yields just its
                            // own content.
                            channelInfo = Arrays.copyOfRange(byteBuffer.array(), byteBuffer.arrayOffset() + byteBuffer.position(), byteBuffer.arrayOffset() + byteBuffer.limit());
                        }
                    }
                    if (channelInfo != null) {
                        channel  = ChannelDecryptor.decrypt(channelInfo);
                        System.out.println("getChannelByV2 decrypt channel = " + channel);
                    }
                    // 如果apkV2签名块的KV对中读取不到渠道号，则尝试从文件中读取渠道号
                    if (channel == null) {
                        channel = ChannelFileReader.readChannel(destApk);
                    }
                    // Example: "__act_abc" becomes "abc", while "abc" becomes "invalid_channel";
                    // an empty string is kept and cached as is.
                    if (channel != null && !channel.isEmpty()) {
                        if (channel.startsWith("__act_")) {
                            channel = channel.substring(6);
                        }
                        else
                        {
                            channel = "invalid_channel";
                        }
                    }
                    channelCache = channel;
                }
            }
        }
        return channelCache;
    }

    /**
     * Returns ApplicationInfo.sourceDir, the installed APK path, or null when the info is missing
     * or reading it throws.
     */
    private static String getApkPath(Context context)  {
        ApplicationInfo info = null;
        String apkPath = null;
        try {
            info = context.getApplicationInfo();
            if (info == null) {
                return null;
            }
            apkPath = info.sourceDir;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return apkPath;
    }

}
