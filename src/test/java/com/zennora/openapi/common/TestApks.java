/*
 * Builds test APKs in memory and writes them to disk. ZipOutputStream makes a one-entry ZIP,
 * signingBlock lays out the pairs, and write splices the block in front of the central directory,
 * updating the directory offset in the EOCD record to match. encrypt loads a PKCS#8 private key
 * from the channel_private_key.txt resource. It encrypts with RsaDecryptor's transformation, so
 * the readers get ciphertext they can decrypt.
 */
package com.zennora.openapi.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;

/**
 * Makes small APK files: a ZIP whose central directory may be preceded by an APK Signing Block,
 * and whose comment may end with a v1 channel block. Channels are encrypted with the private half
 * of Constants' key, kept only in the test data.
 */
public final class TestApks {
    private static final Charset LATIN_1 = Charset.forName("ISO-8859-1");

    public static byte[] encrypt(byte[] plain) throws Exception {
        String base64;
        try (InputStream in = TestApks.class.getResourceAsStream("/channel_private_key.txt")) {
            // Scanner.next takes the first whitespace-free token, so a trailing newline in the
            // resource never reaches the Base64 decoder.
            base64 = new Scanner(in, "UTF-8").next();
        }
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64)));
        Cipher cipher = Cipher.getInstance(RsaDecryptor.TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // One doFinal makes one RSA block, so plain must fit in a single block. Longer data needs
        // separate calls, as decryptRsaJoinsBlocks does.
        return cipher.doFinal(plain);
    }

    /** The tail block for tailBlock: [block][2-byte little-endian length][ZIP_MAGIC]. */
    public static byte[] v1Tail(byte[] block) {
        ByteBuffer tail = ByteBuffer.allocate(block.length + 2 + Constants.ZIP_MAGIC.length).order(ByteOrder.LITTLE_ENDIAN);
        // The two-byte field holds lengths up to 65535.
        tail.put(block).putShort((short) block.length).put(Constants.ZIP_MAGIC);
        return tail.array();
    }

    /**
     * Writes an APK to file: one entry, a signing block holding pairs unless pairs is null, and
     * comment as the ZIP comment unless it is null.
     */
    public static File write(File file, Map<Integer, byte[]> pairs, byte[] comment) throws Exception {
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        // Latin-1 maps each byte to one char and back, so a binary comment survives setComment
        // unchanged.
        ZipOutputStream zip = new ZipOutputStream(zipBytes, LATIN_1);
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.write("manifest".getBytes(LATIN_1));
        zip.closeEntry();
        if (comment != null) {
            zip.setComment(new String(comment, LATIN_1));
        }
        zip.close();
        ByteBuffer zipFile = ByteBuffer.wrap(zipBytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        byte[] block = pairs == null ? new byte[0] : signingBlock(pairs);
        // The EOCD record begins 22 bytes plus the comment length before the end. At offset 16 it
        // holds the central directory's start.
        int eocdOffset = zipFile.capacity() - 22 - (comment == null ? 0 : comment.length);
        int cdOffset = zipFile.getInt(eocdOffset + 16);
        // The block goes right before the central directory, so the recorded start moves by the
        // block's length: a start of 300 with a 60-byte block becomes 360.
        zipFile.putInt(eocdOffset + 16, cdOffset + block.length);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes the entries, then the signing block, then the central directory and EOCD
            // record, in that order.
            out.write(zipFile.array(), 0, cdOffset);
            out.write(block);
            out.write(zipFile.array(), cdOffset, zipFile.capacity() - cdOffset);
        }
        return file;
    }

    private static byte[] signingBlock(Map<Integer, byte[]> pairs) {
        int pairsSize = 0;
        for (byte[] value : pairs.values()) {
            // Each pair takes 8 bytes of length, 4 of id, and its value.
            pairsSize += 12 + value.length;
        }
        ByteBuffer block = ByteBuffer.allocate(8 + pairsSize + 24).order(ByteOrder.LITTLE_ENDIAN);
        // The size counts the pairs and the 24-byte footer but not itself. For example, pairs of 3
        // and 1 bytes take 15 + 13 = 28 bytes, so 52 is written here and the block is 60 bytes
        // long.
        block.putLong(pairsSize + 24);
        for (Map.Entry<Integer, byte[]> pair : pairs.entrySet()) {
            // The pair length counts the id and the value but not the length field itself,
            // matching what IdValueMapReader reads. Pairs are written in the map's iteration
            // order.
            block.putLong(4 + pair.getValue().length).putInt(pair.getKey()).put(pair.getValue());
        }
        block.putLong(pairsSize + 24).put("APK Sig Block 42".getBytes(LATIN_1));
        return block.array();
    }
}
