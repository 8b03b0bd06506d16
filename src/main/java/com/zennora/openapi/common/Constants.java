/*
 * Holds the two fixed values shared by the channel readers and the test APK writer: the marker
 * ending a v1 tail block and the key for decrypting channel blocks.
 */
package com.zennora.openapi.common;

public final class Constants {
    /**
     * Ends the v1 channel block at the file's tail: [block][2-byte little-endian length][ZIP_MAGIC].
     */
    public static final byte[] ZIP_MAGIC = {'Z', 'N', 'C', 'H', 'A', 'N'};

    /**
     * Base64 of the X.509-encoded RSA public key that channel blocks are decrypted with. The
     * blocks are encrypted with its private half when a channel is written into an APK.
     */
    public static final String CHANNEL_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA75wYIrLGvlKMIbmqMlqCZiqN8ad8Rtgx88WYJc459hZXKynl62HD5YIXZMI9YcEkVoKRcrvokGLNBeAV/MtMUyJ8+rdT3ATsiEZnmvdu3Ii6gEECjkGY08mB04tUSIe1+8b8Ww9V2LTnmK5fyrFD9OUIOMfKNi3+lyR8YbEPg9LxmRbEeKSsTFC8f6ppm2joYses0awbATPvFVtJxBmUIh33jDmQCBZRnt2hZ7nM9yzN/7hxypgEfug7+y4ALLyQiwsh0RmtLS/firEFiOsVoYFOpqWyyiNwpmxPLU9kfNAdN0dm1ybqwSsfIEfNhQzOyNMlrYf/NlXrTExtRuf9SQIDAQAB";
}
