package biz.obroza.newwind.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InputValidatorTest {

    @Test
    public void phoneIsElevenDigitsStartingWithOne() {
        assertTrue(InputValidator.isPhoneNumber("13800138000"));
        assertFalse(InputValidator.isPhoneNumber("23800138000"));
        assertFalse(InputValidator.isPhoneNumber("1380013800"));
        assertFalse(InputValidator.isPhoneNumber("138001380001"));
        assertFalse(InputValidator.isPhoneNumber("1380013800a"));
    }

    @Test
    public void smsCodeIsSixDigits() {
        assertTrue(InputValidator.isSmsCode("012345"));
        assertFalse(InputValidator.isSmsCode("12345"));
        assertFalse(InputValidator.isSmsCode("1234567"));
        assertFalse(InputValidator.isSmsCode("12345a"));
    }
}
