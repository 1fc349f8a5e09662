package com.zennono.hula.core.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules that the phone, captcha and password screens check their input against.
 */
public class ValidatorTest {

    @Test
    public void captchaIsSixDigitsWithNoLeadingZero() {
        assertTrue(Validator.isCaptcha("123456"));
        assertFalse(Validator.isCaptcha("012345"));
        assertFalse(Validator.isCaptcha("12345"));
        assertFalse(Validator.isCaptcha("1234567"));
        assertFalse(Validator.isCaptcha("12a456"));
        // getCaptcha pulls the six-digit code out of surrounding message text.
        assertEquals("482913", Validator.getCaptcha("Your code is 482913, valid for 5 minutes"));
        // "01234" is five digits and starts with zero. No match gives an empty string, not null.
        assertEquals("", Validator.getCaptcha("no code here 01234"));
    }

    @Test
    public void passwordMixesLettersAndDigits() {
        assertTrue(Validator.isPassword("abc123"));
        assertFalse(Validator.isPassword("abcdef"));
        assertFalse(Validator.isPassword("123456"));
        // Four characters is too short even with letters and digits mixed. The six-character
        // "abc123" passes.
        assertFalse(Validator.isPassword("ab12"));
        // Nineteen characters is too long, so the allowed length lies between five and eighteen.
        assertFalse(Validator.isPassword("abc123abc123abc1234"));
        assertFalse(Validator.isPassword("abc 123"));
    }

    @Test
    public void mobileIsDigitsOnly() {
        assertTrue(Validator.isMobile("13800138000"));
        // An empty string is not a number, even though it holds no non-digit.
        assertFalse(Validator.isMobile(""));
        assertFalse(Validator.isMobile("138-0013"));
    }
}
