package no.dravanor.loyaltyapp.core.util;

import com.google.a.a.b_2;
import com.google.a.a.c_2;
import com.google.a.a.e_2.a_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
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
	private List<a_2> parseCandidates(final String text) {
		final List<a_2> numbers = new ArrayList<>();
		final c_2 phoneUtil = c_2.a();

		// A failure for one region is caught at the bottom of the loop, so the remaining regions
		// are still tried.
		for (final String regionCode : regionCodes) {
			try {
				// A fresh object per region, so candidates never share fields.
				final a_2 parsedNumber = new a_2();

				if (text == null) {
					throw new b_2(
						b_2.a_2.NOT_A_NUMBER,
						"The phone number supplied was null."
					);
				} else if (text.length() > 250) {
					throw new b_2(
						b_2.a_2.TOO_LONG,
						"The string supplied was too long to parse."
					);
				}

				final StringBuilder nationalNumber = new StringBuilder();
				final int indexOfPhoneContext =
					text.indexOf(";phone-context=");
				if (indexOfPhoneContext > 0) {
					// 15 is the length of ";phone-context=".
					final int phoneContextStart = indexOfPhoneContext + 15;
					if (text.charAt(phoneContextStart) == '+') {
						// If the phone context contains a phone number prefix, we need to
						// capture it, whereas domains will be ignored.
						final int phoneContextEnd = text.indexOf(';', phoneContextStart);
						if (phoneContextEnd > 0) {
							nationalNumber.append(
								text.substring(phoneContextStart, phoneContextEnd)
							);
						} else {
							nationalNumber.append(
								text.substring(phoneContextStart)
							);
						}
					}

					// Now append everything between the "tel:" prefix and the phone-context. This
					// should include the national number, an optional extension or isdn-subaddress
					// component. Note we also handle the case when "tel:" is missing, as we have
					// seen in some of the phone number inputs.
					final int indexOfRfc3966Prefix = text.indexOf("tel:");

					// Runs after the context prefix is appended, so a "+" prefix ends up in front
					// of the number. 4 is the length of "tel:".
					nationalNumber.append(
						text.substring(
							indexOfRfc3966Prefix >= 0
								? indexOfRfc3966Prefix + 4
								: 0,
							indexOfPhoneContext
						)
					);
				} else {
					// Extract a possible number from the string passed in (this strips leading
					// characters that could not be the start of a phone number.)
					String phoneNumber = "";
					final Matcher matcher = c_2.d.matcher(text);
					if (matcher.find()) {
						phoneNumber = text.substring(matcher.start());

						final Matcher matcher1 = c_2.f.matcher(phoneNumber);
						if (matcher1.find()) {
							phoneNumber = phoneNumber.substring(0, matcher1.start());
							c_2.b.log(Level.FINER, "Stripped trailing characters: " + phoneNumber);
						}

						final Matcher matcher2 = c_2.e.matcher(phoneNumber);
						if (matcher2.find()) {
							phoneNumber = phoneNumber.substring(0, matcher2.start());
						}
					}

					nationalNumber.append(phoneNumber);
				}

				// Delete the isdn-subaddress and everything after it if it is
				// present. Note extension won't appear at the same time with
				// isdn-subaddress according to paragraph 5.3 of the RFC3966 spec.
				final int indexOfIsdn = nationalNumber.indexOf(";isub=");
				if (indexOfIsdn > 0) {
					nationalNumber.delete(indexOfIsdn, nationalNumber.length());
				}

				if (!c_2.a(nationalNumber.toString())) {
					throw new b_2(
						b_2.a_2.NOT_A_NUMBER,
						"The string supplied did not seem to be a phone number."
					);
				}

				// Check the region supplied is valid, or that the extracted number starts with
				// some sort of + sign so the number's region can be determined.
				boolean b = false;
				String str = nationalNumber.toString();
				if (phoneUtil.b(regionCode) || (str != null && str.length() != 0 && c_2.c.matcher(str).lookingAt())) {
					b = true;
				}

				if (!b) {
					throw new b_2(
						b_2.a_2.INVALID_COUNTRY_CODE,
						"Missing or invalid default region."
					);
				}


				// Extracts the extension from nationalNumber; when one is found it is kept on the
				// result.
				final String extension = c_2.b(nationalNumber);
				if (extension.length() > 0) {
					parsedNumber.d = true;
					parsedNumber.e = extension;
				}

				// Country code parse.
				com.google.a.a.d_2.b_2 regionMetadata = phoneUtil.c(regionCode);
				StringBuilder normalizedNationalNumber = new StringBuilder();

				int countryCode;
				try {
					countryCode = phoneUtil.a(
						nationalNumber.toString(),
						regionMetadata,
						normalizedNationalNumber,
						parsedNumber
					);
				} catch (final b_2 e) {
					final Matcher matcher = c_2.c.matcher(nationalNumber.toString());
					// Retried only for INVALID_COUNTRY_CODE when c_2.c matches at the start, using
					// the text after that match. Any other error is rethrown with the same kind
					// and message.
					if (e.a == b_2.a_2.INVALID_COUNTRY_CODE && matcher.lookingAt()) {
						countryCode = phoneUtil.a(
							nationalNumber.substring(matcher.end()),
							regionMetadata,
							normalizedNationalNumber,
							parsedNumber
						);
						if (countryCode == 0) {
							throw new b_2(
								b_2.a_2.INVALID_COUNTRY_CODE,
								"Could not interpret numbers after plus-sign."
							);
						}
					} else {
						throw new b_2(e.a, e.getMessage());
					}
				}

				if (countryCode != 0) {
					final List<String> regionCodesForCountry = phoneUtil.i.get(countryCode);
					final String phoneNumberRegion;
					// A country code with no known regions falls back to "ZZ". Metadata is
					// reloaded only when that region differs from the one being tried.
					if (regionCodesForCountry == null) {
						phoneNumberRegion = "ZZ";
					} else {
						phoneNumberRegion = regionCodesForCountry.get(0);
					}

					if (!phoneNumberRegion.equals(regionCode)) {
						regionMetadata = phoneUtil.a(countryCode, phoneNumberRegion);
					}
				} else {
					// If no extracted country calling code, use the region supplied instead.
					// The national number is just the normalized version of the number we were
					// given to parse.
					c_2.a(nationalNumber);
					normalizedNationalNumber.append(nationalNumber);

					if (regionCode != null) {
						parsedNumber.a(regionMetadata.l);
					}
				}

				// Do some cleanup of the national number. Note that for inputs like "45-0034",
				// the first 0 could be lost here.
				if (normalizedNationalNumber.length() < 2) {
					throw new b_2(
						b_2.a_2.TOO_SHORT_NSN,
						"The string supplied is too short to be a phone number."
					);
				}

				// Prefix stripping works on a copy, so the unstripped number is still available
				// for the fallback below.
				StringBuilder potentialNationalNumber;
				if (regionMetadata != null) {
					final StringBuilder carrierCode = new StringBuilder();
					potentialNationalNumber = new StringBuilder(normalizedNationalNumber);

					phoneUtil.a(
						potentialNationalNumber,
						regionMetadata,
						carrierCode
					);

					// Fall back to the number as it was before the prefix stripping
					// for this result of the length check.
					final c_2.b_2 validationResult = c_2.a(
						phoneUtil
							.j
							.a(regionMetadata.a.c),
						potentialNationalNumber.toString()
					);

					if (validationResult == c_2.b_2.c) {
						potentialNationalNumber = normalizedNationalNumber;
					}
				} else {
					potentialNationalNumber = normalizedNationalNumber;
				}

				// Checked again because stripping may have shortened the number.
				final int numberLength = potentialNationalNumber.length();
				if (numberLength < 2) {
					throw new b_2(
						b_2.a_2.TOO_SHORT_NSN,
						"The string supplied is too short to be a phone number."
					);
				} else if (numberLength > 17) {
					// ITU_T_MAX_LENGTH_FOR_NSN = 17
					throw new b_2(
						b_2.a_2.TOO_LONG,
						"The string supplied is too long to be a phone number."
					);
				}

				c_2.a(
					potentialNationalNumber.toString(),
					parsedNumber
				);

				// At most 17 digits here, which always fits in a long. Leading zeros are lost.
				final long nationalNumberValue =
					Long.parseLong(potentialNationalNumber.toString());

				// Set the normalized national number. We know this is a valid number
				// because we've just done a successful parse.
				parsedNumber.b = true;
				parsedNumber.c = nationalNumberValue;

				int countryCodeNumber = parsedNumber.a;
				// One region is taken directly, several are resolved by phoneUtil.a, and none
				// leaves the region null after a warning.
				final List<String> candidateRegions = phoneUtil.i.get(countryCodeNumber);
				final String phoneNumberRegionCode;
				if (candidateRegions == null) {
					final String significantNumber = c_2.a(parsedNumber);
					c_2.b.log(
						Level.WARNING,
						"Missing/invalid country_code (" + countryCodeNumber + ") for number " + significantNumber
					);
					phoneNumberRegionCode = null;
				} else if (candidateRegions.size() == 1) {
					phoneNumberRegionCode = candidateRegions.get(0);
				} else {
					phoneNumberRegionCode = phoneUtil.a(parsedNumber, candidateRegions);
				}


				// End. Check all it was alright.
				int countryCode1 = parsedNumber.a;

				final com.google.a.a.d_2.b_2 regionMetadata1 =
					phoneUtil.a(countryCode1, phoneNumberRegionCode);

				boolean valid = false;
				if (regionMetadata1 != null) {
					// Metadata gave us a region; its country code has to match the number's.
					boolean matchesRegion = true;
					// "001" skips the check that the region's country code equals the number's.
					if (!"001".equals(phoneNumberRegionCode)) {
						final com.google.a.a.d_2.b_2 metadataForRegion =
							phoneUtil.c(phoneNumberRegionCode);
						if (metadataForRegion == null) {
							throw new IllegalArgumentException(
								"Invalid region code: " + phoneNumberRegionCode
							);
						}
						matchesRegion = countryCode1 == metadataForRegion.l;
					}

					if (matchesRegion) {
						final com.google.a.a.d_2.d_3
							descriptor = regionMetadata1.a;

						String nationalNumber1 = c_2.a(parsedNumber);
						if (!descriptor.a) {
							int lengthOfNationalNumber = nationalNumber1.length();
							// Stricter than the earlier "< 2" check: a two-digit number gets this
							// far but is not valid.
							if (lengthOfNationalNumber > 2 && lengthOfNationalNumber <= 17) { //ITU_T_MAX_LENGTH_FOR_NSN = 17
								valid = true;
							}
						} else {
							valid =
								(phoneUtil.a(
									nationalNumber1,
									regionMetadata1
								) != c_2.a_2.l);
						}

					}
				}

				if (valid) {
					final boolean isAdded;
					// A region with no entry in PATTERNS never produces a candidate, even when the
					// number is valid.
					if (PATTERNS.containsKey(regionCode)) {
						final Matcher matcher =
							PATTERNS.get(regionCode)
								.matcher(String.valueOf(parsedNumber.c));

						isAdded = matcher.matches();
					} else {
						isAdded = false;
					}

					if (isAdded) {
						numbers.add(parsedNumber);
					}
				}
			} catch (b_2 n) {
				// Not a phone number
				final StringBuilder sb = new StringBuilder("Number cannot be parsed: ");
				sb.append(n.toString());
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
	public final a_2 parse(final String text)
		throws AmbiguousNumberException, InvalidNumberException {
		// Candidates may repeat the same number from different regions. That is accepted as long
		// as the country codes agree.
		final List<a_2> numbers = parseCandidates(text);
		if (numbers.size() > 0) {
			final Integer c = numbers.get(0).a;

			boolean isAllEqual = true;
			for (final a_2 phoneNumber : numbers) {
				if (c != phoneNumber.a) {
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
