/*
 * Decrypts RSA data with an X.509-encoded public key and PKCS#1 padding. It splits the input into
 * blocks the size of the key modulus and concatenates the decrypted output. Any failure is
 * rethrown as a RuntimeException that wraps the cause.
 */
package com.zennora.openapi.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class RsaDecryptor {

    public static String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public static byte[] decryptRsa(byte encryptByte[] , byte publicKey[]) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPublicKey rsaPublicKey = (RSAPublicKey) keyFactory.generatePublic(x509EncodedKeySpec);
            cipher.init(Cipher.DECRYPT_MODE, rsaPublicKey);
            // The block size follows the modulus length; for example, a 2048-bit key gives
            // 256-byte blocks.
            int keysize = rsaPublicKey.getModulus().bitLength();
            return decryptBlocks(cipher, encryptByte, keysize);
        }catch (Exception ex) {
            throw new RuntimeException("解密字符串[" + encryptByte + "]时遇到异常", ex);
        }
    }

    /**
     * 分段解密
     */
    private static byte[] decryptBlocks(Cipher cipher, byte[] encryptByte, int keySize) {

        int maxBlock = keySize  / 8;
        int offSet = 0;
        byte[] out = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            int i = 0;
            // Example: 600 input bytes with 256-byte blocks are decrypted as 256, 256 and 88
            // bytes, each in its own doFinal call, and the outputs are appended in order.
            while(encryptByte.length > offSet) {

                if(encryptByte.length - offSet > maxBlock) {
                    out = cipher.doFinal(encryptByte, offSet, maxBlock);
                } else {
                    out = cipher.doFinal(encryptByte, offSet, encryptByte.length - offSet);
                }
                i++;
                outputStream.write(out, 0, out.length);
                // The offset is recomputed from the block count, not from the output length,
                // because decrypted output is shorter than its input block.
                offSet = i * maxBlock;

            }
        } catch (Exception ex) {
            throw new RuntimeException("加解密阀值为[" + maxBlock + "]的数据时发生异常", ex);
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                // ignore
            }
        }

        return outputStream.toByteArray();
    }
}
