/*
 * Fixes AES256Cipher's outputs: the daily-key hash for a known date and salt, and one encryption
 * under a 32-character key that must come out the same every run and decode back.
 */
package com.fenretec.jihun.kinicare.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AES256CipherTest {
    private final AES256Cipher cipher = AES256Cipher.INSTANCE;

    @Test
    public void dailyKeyIsTheHexSha256OfDateAndSalt() {
        // This is the same derivation as dailyKey: the date string plus the join salt, cut to 32
        // characters.
        assertEquals("8f4acdb1e120b792e257b0dbc43ca593", cipher.Sha256("2019-08-22CIPHER_KEY_SALT").substring(0, 32));
    }

    @Test
    public void encodesWithTheFixedIvAndDecodesBack() {
        String key = "0123456789abcdef0123456789abcdef";
        String plain = "{\"CustPwd\":\"resignKinicare\"}";
        String encoded = cipher.AES_Encode(plain, key);
        // The expected text ends in a newline, so the encoder's Base64 output must include it.
        assertEquals("pw0TDlpA53aq69bCaxrJaMc4Khb5RioYZy98Lff+Jjw=\n", encoded);
        assertEquals(plain, cipher.AES_Decode(encoded, key));
    }
}
