/*
 * Digests for the server protocol: hash is the lowercase hex MD5 of a string's UTF-8 bytes, hmac
 * the lowercase hex MAC of the data keyed with the key, both as UTF-8 bytes.
 */
package com.fenrovio.common.utils;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * MD5摘要，小写十六进制
     */
    public static String hash(String text) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android platform provides MD5.
            throw new IllegalStateException(e);
        }
    }

    /**
     * HMAC摘要，小写十六进制
     *
     * @param key       密钥
     * @param data      消息
     * @param algorithm 算法，如HmacMD5
     */
    public static String hmac(String key, String data, String algorithm) throws GeneralSecurityException {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key.getBytes(UTF_8), algorithm));
        return toHex(mac.doFinal(data.getBytes(UTF_8)));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
