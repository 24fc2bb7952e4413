/*
 * Checks EmailValidator and ZipCodeValidator, each with one accepted input and some rejected ones.
 */
package no.dravanor.loyaltyapp.core.util.validation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidatorsTest {

    @Test
    public void emailNeedsAnAddress() {
        assertTrue(new EmailValidator().isValid("kari@example.no"));
        assertFalse(new EmailValidator().isValid("kari@"));
    }

    @Test
    public void zipCodeNeedsFourDigits() {
        assertTrue(new ZipCodeValidator().isValid("0150"));
        // The letter O in place of a zero must fail, as must five digits.
        assertFalse(new ZipCodeValidator().isValid("015O"));
        assertFalse(new ZipCodeValidator().isValid("01500"));
    }
}
