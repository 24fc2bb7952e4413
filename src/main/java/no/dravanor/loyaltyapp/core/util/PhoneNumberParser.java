package no.dravanor.loyaltyapp.core.util;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.dravanor.loyaltyapp.core.AppConfig;

/**
 * Tries the input once per configured region code and keeps only numbers that pass both the
 * metadata checks and this class's own per-region pattern.
 */
public final class PhoneNumberParser {
	// Patterns the national number has to match, per region code.
	public static final HashMap<String, Pattern> PATTERNS = new HashMap<>();

	private final String[] regionCodes;

	static {
		// Eight digits starting with 4 or 9, such as 41234567. The value matched is the national
		// number as a long, so it never carries a leading zero.
		PATTERNS.put("NO", Pattern.compile("^[49]{1}[0-9]{7}$"));
		// An optional 0, then 7, one of 0, 2, 3 or 6, and seven more digits. The 0 is optional
		// because the long form drops it: 0701234567 is matched as 701234567.
		PATTERNS.put("SE", Pattern.compile("^0?7(0|2|3|6)\\d{7}$"));
	}

	/**
	 * Region codes come from AppConfig.countrySymbols through create(). Each one is an independent
	 * parse attempt.
	 */
	private PhoneNumberParser(final String[] regionCodes) {
		this.regionCodes = regionCodes;
	}

	public static PhoneNumberParser create() {
		return new PhoneNumberParser(AppConfig.countrySymbols);
	}

	/**
	 * This method tries to find possible phone numbers from the given text,
	 * with the help of regions code.
	 *
	 * The phone number need to be a Norwegian or Swedish one to satisfy the
	 * condition.
     */
	private List<PhoneNumber> parseCandidates(final String text) {
		final List<PhoneNumber> numbers = new ArrayList<>();
		final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

		// A failure for one region is caught at the bottom of the loop, so the remaining regions
		// are still tried.
		for (final String regionCode : regionCodes) {
			try {
				// A fresh object per region, so candidates never share fields.
				final PhoneNumber parsedNumber = phoneUtil.parse(text, regionCode);
				final boolean valid = phoneUtil.isValidNumber(parsedNumber);

				if (valid) {
					final boolean isAdded;
					// A region with no entry in PATTERNS never produces a candidate, even when the
					// number is valid.
					if (PATTERNS.containsKey(regionCode)) {
						final Matcher matcher =
							PATTERNS.get(regionCode)
								.matcher(String.valueOf(parsedNumber.getNationalNumber()));

						isAdded = matcher.matches();
					} else {
						isAdded = false;
					}

					if (isAdded) {
						numbers.add(parsedNumber);
					}
				}
			} catch (NumberParseException n) {
				// Not a phone number
			}
		}

		return numbers;
	}

	/**
	 * This method parse phone number, and checks that the number isn't
	 * ambiguous.
	 *
	 * The checking is so that if it's ambiguous, the parsing will be broken.
	 *
	 * @param text The text that should be parsed, and attempted to be parse
	 *             if it's a Norwegian or Swedish phone number
	 * @return The parsed phone number
	 * @throws AmbiguousNumberException If the possible numbers found in the
	 * text have different country codes.
	 * @throws InvalidNumberException If no possible number was found in the text.
     */
	public final PhoneNumber parse(final String text)
		throws AmbiguousNumberException, InvalidNumberException {
		// Candidates may repeat the same number from different regions. That is accepted as long
		// as the country codes agree.
		final List<PhoneNumber> numbers = parseCandidates(text);
		if (numbers.size() > 0) {
			final Integer countryCode = numbers.get(0).getCountryCode();

			boolean isAllEqual = true;
			for (final PhoneNumber phoneNumber : numbers) {
				if (countryCode != phoneNumber.getCountryCode()) {
					isAllEqual = false;
					break;
				}
			}

			if (isAllEqual) {
				// Returns the first candidate, whose region is the earliest in the configured
				// order.
				return numbers.get(0);
			}
		}

		if (numbers.size() > 0) {
			throw new AmbiguousNumberException("Vague number: " + text);
		} else {
			throw new InvalidNumberException("Invalid number: " + text);
		}
	}

	/**
	 * Non-static inner class, so constructing it needs an enclosing PhoneNumberParser instance.
	 */
	public final class AmbiguousNumberException extends Exception {
		public AmbiguousNumberException(final String text) {
			super(text);
		}
	}

	public final class InvalidNumberException extends Exception {
		public InvalidNumberException(final String text) {
			super(text);
		}
	}
}
