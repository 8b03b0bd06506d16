/*
 * Turns an encrypted channel block into text: the Base64 public key from Constants is decoded on
 * every call, RsaDecryptor decrypts the block, and any Throwable is printed and gives null.
 */
package com.zennora.openapi.common;

import android.util.Base64;

import java.nio.charset.Charset;

public final class ChannelDecryptor {

    /**
     * Decrypts a channel block with Constants' public key and returns it as UTF-8, or null when
     * that fails.
     */
    public static String decrypt(byte[] channelInfo) {
        try {
            byte[] publicKey = Base64.decode(Constants.CHANNEL_PUBLIC_KEY, Base64.DEFAULT);
            return new String(RsaDecryptor.decryptRsa(channelInfo, publicKey), Charset.forName("UTF-8"));
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
