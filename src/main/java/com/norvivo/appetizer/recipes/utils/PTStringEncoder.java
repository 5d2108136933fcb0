package com.norvivo.appetizer.recipes.utils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * The encoding of PTHttpClient's requests and responses: push gives the lowercase hex of the
 * UTF-8 bytes, pop reverses it.
 */
public class PTStringEncoder {

    private static PTStringEncoder _instance = null;

    public static PTStringEncoder getInstance() {
        if (_instance == null) {
            _instance = new PTStringEncoder();
        }
        return _instance;
    }

    public String push(String s) throws UnsupportedEncodingException {
        StringBuilder hex = new StringBuilder();
        for (byte b : s.getBytes("UTF-8")) {
            // Masking each nibble with 0xf undoes sign extension for bytes above 0x7F. For
            // example, 0xC3 gives "c3" and 'A' gives "41".
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }

    /**
     * Never throws: a trailing odd character is dropped and non-hex characters give garbage bytes.
     */
    public String pop(String s) {
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // The high digit is shifted by 4 and the low digit added. For example, "41" gives 4*16
            // + 1 = 65, which is 'A'.
            bytes[i] = (byte) ((Character.digit(s.charAt(2 * i), 16) << 4) + Character.digit(s.charAt(2 * i + 1), 16));
        }
        return new String(bytes, Charset.forName("UTF-8"));
    }
}
