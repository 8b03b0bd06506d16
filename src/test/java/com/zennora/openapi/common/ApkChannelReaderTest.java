/*
 * Tests channel reading end to end on APKs made by TestApks. Each case writes a file, points the
 * Application's sourceDir at it and calls ApkChannelReader.getChannel. The cases cover a channel
 * stored in the signing block, a value without the __act_ prefix, a fallback to the v1 file tail,
 * and no channel at all; further tests probe the lower-level readers directly. setUp clears the
 * private static channelCache so that each test reads its own file.
 */
package com.zennora.openapi.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.util.Base64;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApkChannelReaderTest {
    /**
     * The signing-block id the channel sits under. Every file also carries an OTHER_ID pair, which
     * the lookup must skip.
     */
    private static final int CHANNEL_ID = 0x992266ff;
    private static final int OTHER_ID = 0x7109871a;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() throws Exception {
        Field cache = ApkChannelReader.class.getDeclaredField("channelCache");
        cache.setAccessible(true);
        cache.set(null, null);
        app = RuntimeEnvironment.getApplication();
    }

    private String channelOf(Map<Integer, byte[]> pairs, byte[] comment) throws Exception {
        // TemporaryFolder gives each test a fresh folder, so creating app.apk once per test never
        // clashes.
        app.getApplicationInfo().sourceDir = TestApks.write(folder.newFile("app.apk"), pairs, comment).getPath();
        return ApkChannelReader.getChannel(app);
    }

    private static Map<Integer, byte[]> pairs(int id, byte[] value) {
        Map<Integer, byte[]> pairs = new HashMap<>();
        pairs.put(OTHER_ID, new byte[] {1, 2, 3});
        pairs.put(id, value);
        return pairs;
    }

    @Test
    public void signingBlockChannelLosesItsPrefix() throws Exception {
        // A null comment means there is no v1 tail, so the result must come from the signing
        // block: "__act_abc" reads back as "abc".
        assertEquals("abc", channelOf(pairs(CHANNEL_ID, TestApks.encrypt("__act_abc".getBytes(UTF_8))), null));
    }

    @Test
    public void channelWithoutPrefixIsInvalid() throws Exception {
        // A decrypted value without the prefix is not returned as is; it becomes the literal
        // invalid_channel.
        assertEquals("invalid_channel", channelOf(pairs(CHANNEL_ID, TestApks.encrypt("abc".getBytes(UTF_8))), null));
    }

    @Test
    public void fileTailGivesChannelWhenSigningBlockHasNone() throws Exception {
        byte[] tail = TestApks.v1Tail(TestApks.encrypt("__act_tail".getBytes(UTF_8)));
        // The signing block lacks CHANNEL_ID, so the channel must come from the tail in the ZIP
        // comment.
        assertEquals("tail", channelOf(pairs(OTHER_ID, new byte[] {4}), tail));
    }

    @Test
    public void noChannelGivesNull() throws Exception {
        // When neither source has a channel, the result is null rather than invalid_channel.
        assertNull(channelOf(pairs(OTHER_ID, new byte[] {4}), null));
    }

    @Test
    public void signingBlockReaderRejectsFilesWithoutOne() throws Exception {
        // 100 zero bytes contain no End of Central Directory record.
        File notZip = folder.newFile("not.zip");
        try (FileOutputStream out = new FileOutputStream(notZip)) {
            out.write(new byte[100]);
        }
        // A valid ZIP whose pairs are null has no signing block before its central directory.
        File plainZip = TestApks.write(folder.newFile("plain.zip"), null, null);
        for (File file : new File[] {notZip, plainZip}) {
            try {
                ApkSigningBlockReader.readApkSigningBlock(file);
                fail("no ApkFormatException for " + file.getName());
            } catch (ByteBufferSlices.ApkFormatException expected) {
            }
        }
        // The higher-level reader turns the same failure into null.
        assertNull(IdValueMapReader.readIdValueMap(plainZip));
    }

    @Test
    public void decryptRsaJoinsBlocks() throws Exception {
        // 200 and 100 bytes are encrypted separately and the two ciphertexts are joined.
        // decryptRsa must decrypt each block and concatenate the results, giving all 300 bytes in
        // order.
        byte[] first = new byte[200];
        byte[] second = new byte[100];
        Arrays.fill(first, (byte) 'a');
        Arrays.fill(second, (byte) 'b');
        byte[] first256 = TestApks.encrypt(first);
        byte[] second256 = TestApks.encrypt(second);
        byte[] both = new byte[first256.length + second256.length];
        System.arraycopy(first256, 0, both, 0, first256.length);
        System.arraycopy(second256, 0, both, first256.length, second256.length);
        byte[] publicKey = Base64.decode(Constants.CHANNEL_PUBLIC_KEY, Base64.DEFAULT);

        byte[] plain = RsaDecryptor.decryptRsa(both, publicKey);

        byte[] expected = new byte[300];
        System.arraycopy(first, 0, expected, 0, 200);
        System.arraycopy(second, 0, expected, 200, 100);
        assertArrayEquals(expected, plain);
    }

    @Test
    public void zipChannelReaderRejectsFileWithoutMagic() throws Exception {
        // The file has a signing block but no comment, so the tail search must fail with exactly
        // this message.
        File plainZip = TestApks.write(folder.newFile("plain.zip"), Collections.singletonMap(OTHER_ID, new byte[] {4}), null);
        try {
            ZipChannelReader.readZipChannelInfo(plainZip);
            fail("no exception without the magic");
        } catch (Exception expected) {
            assertEquals("zip v1 magic not found", expected.getMessage());
        }
    }
}
