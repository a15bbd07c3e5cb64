/*
 * Converts bytes to their Base64 text form, and converts that text back to a UTF-8 string.
 */
package ext.codec.core;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * File codec of the cached config files: AppUtils.writeBase64File stores a file's text through
 * encode, and readJsonFile / readJsonStream read it back through decode. The format is Base64
 * (no line wraps) of the UTF-8 bytes.
 */
public class TextCodec {

    public String encode(byte[] data) {
        // NO_WRAP keeps the whole output on a single line.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** Returns the text the stored form stands for; an input that is not Base64 throws IllegalArgumentException. */
    public String decode(String encoded) {
        // Bytes that are not valid UTF-8 become replacement characters rather than an error.
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
