package app.texture;

import java.util.Base64;

import app.mathutil.Text;

/**
 * The reversible encoding of request parameters (the p field) and of stored data: URL-safe
 * Base64 without padding over the UTF-8 bytes. The stand-in server decodes p the same way.
 */
public final class Encryptor {

    public static byte[] encrypt(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encode(data);
    }

    public static Text encrypt(Text text) {
        return new Text(new String(encrypt(Text.toBytes(text.value)), java.nio.charset.StandardCharsets.US_ASCII));
    }

    public static byte[] decrypt(byte[] data) {
        return Base64.getUrlDecoder().decode(data);
    }

    public static Text decrypt(Text text) {
        return Text.fromBytes(decrypt(text.value.getBytes(java.nio.charset.StandardCharsets.US_ASCII)));
    }

    /** Encrypted bytes as Text (they are ASCII). */
    public static Text encode(byte[] data) {
        return new Text(new String(data, java.nio.charset.StandardCharsets.US_ASCII));
    }
}
