/*
 * Checks PhoneNumberParser.create().parse on a bare Norwegian number, on the same number with 47
 * in front, on a Swedish number with a leading 0, and on a landline that must be refused.
 */
package no.dravanor.loyaltyapp.core.util;

import static org.junit.Assert.assertEquals;

import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's own rules on top of libphonenumber, for the regions that config_countrySymbols names. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberParserTest {

    private static PhoneNumber parse(String text) throws Exception {
        return PhoneNumberParser.create().parse(text);
    }

    @Test
    public void norwegianAndSwedishMobileNumbersAreAccepted() throws Exception {
        assertEquals(47, parse("41234567").getCountryCode());
        // The leading 47 is read as the country code, leaving 41234567 as the national number.
        assertEquals(41234567L, parse("4741234567").getNationalNumber());
        // The leading 0 is the Swedish trunk prefix, which is dropped: 0701234567 becomes
        // 701234567 under country code 46.
        PhoneNumber swedish = parse("0701234567");
        assertEquals(46, swedish.getCountryCode());
        assertEquals(701234567L, swedish.getNationalNumber());
    }

    @Test(expected = PhoneNumberParser.InvalidNumberException.class)
    public void aValidNumberThatNoRegionsRuleAcceptsIsRejected() throws Exception {
        // a Norwegian landline: valid for libphonenumber, but not a mobile number by the app's rule
        parse("22334455");
    }
}
