package com.renladex.bike.util;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the Bluetooth lock: one 16-byte block, ECB, no padding. Key, plain text and result are
 * hex strings (the key is the server's 32-digit blueKey).
 */
public class AESUtils {

    public static String encrypt(String hexKey, String hexPlain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(toByte(hexKey), "AES"));
            return toHex(cipher.doFinal(toByte(hexPlain)));
        } catch (Exception e) {
            throw new IllegalArgumentException("AES encryption failed", e);
        }
    }

    public static byte[] toByte(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }
}
