package com.fenrovio.common.utils;

import static org.junit.Assert.assertEquals;

import java.security.NoSuchAlgorithmException;

import org.junit.Test;

// Expected digests computed outside Java: printf ... | md5sum, printf ... | openssl dgst -hmac.
public class EncryptUtilsTest {

    @Test
    public void hashIsLowercaseHexMd5OfUtf8Bytes() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtils.hash("abc"));
        assertEquals("692e92669c0ca340eff4fdcef32896ee", EncryptUtils.hash("北京"));
    }

    @Test
    public void hmacIsKeyedWithFirstArgumentOverSecond() throws Exception {
        // As ReqLogin does it: the key is the hashed password, the message the timestamp.
        String key = EncryptUtils.hash("secret");
        assertEquals("5ebe2294ecd0e0f08eab7690d2a6ee69", key);
        assertEquals("79f14b51e86d562b26d7df0b709db493", EncryptUtils.hmac(key, "1500000000000", "HmacMD5"));
        assertEquals("f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8",
                EncryptUtils.hmac("key", "The quick brown fox jumps over the lazy dog", "HmacSHA256"));
    }

    @Test(expected = NoSuchAlgorithmException.class)
    public void hmacRejectsUnknownAlgorithm() throws Exception {
        EncryptUtils.hmac("key", "data", "HmacNone");
    }
}
