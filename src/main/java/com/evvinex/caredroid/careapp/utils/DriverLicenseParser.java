/*
 * Parses a block of line-based records into typed values. Each line's first three characters form
 * a key, and the rest of the line goes to the handler registered for that key in the shared
 * sElementIds table. Results are stored per instance in mParsedElements. The first line containing
 * "ANSI" also fills a Header from fixed offsets after that marker. Handlers either wrap the text
 * in a StringResult or convert it to Gender, EyesColor, HairColor or Weight, and most of them turn
 * unreadable text into null. parse must run before getBirthdate, getIssuedCountry or toString,
 * because those only read the stored map.
 */
package com.evvinex.caredroid.careapp.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Scanner;

import org.apache.commons.lang.WordUtils;

/**
 * Driver License parser based on the AAMVA Card Design Standard.
 */
public final class DriverLicenseParser {

    /**
     * Filled only by parse, from fixed offsets after the marker; if the line is too short, fields
     * read before the failing substring keep their values and the rest stay null.
     */
    public static final class Header {

        /**
         * The 6-digit number indicating the card issuer.
         */
        @SuppressWarnings("UnusedDeclaration")
        public String mIssuerIdNumber;
        /**
         * The 2-digit version of the AAMVA DL/ID Card Design Standard used on the card.
         */
        @SuppressWarnings("UnusedDeclaration")
        public String mAamvaVersion;
        /**
         * The 2-digit jurisdiction version number.
         */
        @SuppressWarnings("UnusedDeclaration")
        public String mJurisdicationVersionNumber;
    }

    public enum EyesColor {
        NONE, BLK, BLU, BRO, GRY, GRN, HAZ, MAR, PNK, DIC, UNK
    }

    public enum HairColor {
        NONE, BAL, BLK, BLN, BRO, GRY, RED, SDY, WHI, UNK
    }

    /**
     * Keeps both the raw text and its integer, e.g. "0150" gives mWeightStr "0150", mWeight 150
     * and toString "150"; text like "12a" or "" makes the constructor throw NumberFormatException.
     */
    public static final class Weight {

        public String mWeightStr;
        public Integer mWeight;

        public Weight(final String weightValue) throws NumberFormatException {
            mWeightStr = weightValue;
            mWeight = Integer.parseInt(weightValue);
        }

        @Override
        public String toString() {
            return (mWeight != null) ? mWeight.toString() : "";
        }
    }

    public static class Gender {

        public String mRaw;

        /**
         * Keeps the raw text whatever it is; any exception from the numeric parse is caught, so
         * non-numeric or null input still yields a Gender with only mRaw set.
         */
        public static Gender create(final String raw) {
            final Gender gender = new Gender();
            gender.mRaw = raw;
            try {
                final Integer geT = Integer.parseInt(raw);
                switch (geT) {
                    case 1: break;
                    default: break;
                }
            } catch (Exception ex) {
                // Non numeric value, only the raw value is kept
            }
            return gender;
        }
    }

    /**
     * mNormalized lower-cases the raw text with the device's default locale and then capitalises
     * each whitespace-separated word, e.g. "NEW YORK" becomes "New York", so the result can differ
     * between locales; for null or empty raw text it stays null.
     */
    public static final class StringResult {
        public String mRaw;
        public String mNormalized;

        public StringResult(final String value) {
            mRaw = value;
            if (!TextUtils.isEmpty(mRaw)) {
                mNormalized = mRaw.toLowerCase(Locale.getDefault());
                mNormalized = WordUtils.capitalize(mNormalized);
            }
        }

        @Override
        public String toString() {
            return new StringBuilder("StringResult{")
                    .append("mRaw='")
                    .append(mRaw)
                    .append('\'')
                    .append(", mNormalized='")
                    .append(mNormalized)
                    .append('\'')
                    .append('}')
                    .toString();
        }
    }

    /**
     * Uses Element's default handler, so its values are stored as StringResult.
     */
    public static class StringElement extends Element<StringResult> { }

    /**
     * The Element class is a simple wrapper for parsing element values into the requested type.
     * You can use predefined Element subtypes such {@link com.evvinex.caredroid.careapp.utils.DriverLicenseParser.StringElement},
     * or create your custom Element using functional interface provided.
     */
    public static class Element<T> {
        /**
         * Converts the raw value of an element into the requested type.
         */
        @SuppressWarnings("UnusedDeclaration")
        public interface Handler<T> {
            T parse(final String value) throws Exception;
        }

        /**
         * Raw Handler type, so a handler may return any object, including null, and parse stores
         * it as is; the default builds a StringResult from the value.
         */
        public Handler mHandler = StringResult::new;

        public Element() { }

        public Element(final Handler handler) {
            mHandler = handler;
        }
    }

    /**
     * Shared by every parser instance: parse stores only keys present here, and an entry added or
     * replaced at runtime changes the result for all instances.
     */
    public static final HashMap<String, Element> sElementIds = new HashMap<>(25);

    static {
        // Predefined Elements for the supported AAMVA fields
        sElementIds.put("DCA", new StringElement());
        sElementIds.put("DCB", new StringElement());
        sElementIds.put("DCD", new StringElement());
        sElementIds.put("DCS", new StringElement());
        sElementIds.put("DAC", new StringElement());
        sElementIds.put("DAD", new StringElement());
        sElementIds.put("DAK", new StringElement());
        sElementIds.put("DBA", new StringElement());
        sElementIds.put("DBD", new StringElement());
        sElementIds.put("DBB", new StringElement());
        sElementIds.put("DAU", new StringElement());
        sElementIds.put("DAG", new StringElement());
        sElementIds.put("DAH", new StringElement());
        sElementIds.put("DAI", new StringElement());
        sElementIds.put("DAJ", new StringElement());
        sElementIds.put("DAQ", new StringElement());

        sElementIds.put("DCF", new StringElement());
        sElementIds.put("DDE", new StringElement());
        sElementIds.put("DDF", new StringElement());
        sElementIds.put("DDG", new StringElement());

        sElementIds.put("DCU", new StringElement());
        sElementIds.put("DCE", new StringElement());
        sElementIds.put("DCG", new StringElement());

        // Gender.create swallows its own parse errors, so this key does not abort parse on odd
        // values.
        sElementIds.put("DBC", new Element(Gender::create));
        // valueOf needs an exact, case-sensitive match of a constant name, so "BLU" maps to BLU
        // while "blu" or "BLU " is stored as null.
        sElementIds.put("DAY", new Element((value) -> {
            EyesColor eyesColor = null;
            try {
                eyesColor = EyesColor.valueOf(value);
            } catch (final Exception ex) {
                // Unknown value, left null
            }
            return eyesColor;
        }));
        // The same weight conversion serves both this key and the next one; a non-numeric value is
        // stored as null rather than failing parse.
        sElementIds.put("DAW", new Element((value) -> {
            Weight weight = null;
            try {
                weight = new Weight(value);
            } catch (final Exception ex) {
                // Non numeric value, left null
            }
            return weight;
        }));
        sElementIds.put("DAX", new Element((value) -> {
            Weight weight = null;
            try {
                weight = new Weight(value);
            } catch (final Exception ex) {
                // Non numeric value, left null
            }
            return weight;
        }));
        sElementIds.put("DAZ", new Element((value) -> {
            HairColor hairColor = null;
            try {
                hairColor = HairColor.valueOf(value);
            } catch (final Exception ex) {
                // Unknown value, left null
            }
            return hairColor;
        }));
    }

    public final String mRawData;

    @SuppressWarnings("FieldCanBeLocal")
    public Header mHeader;

    /**
     * A key mapped to null means the line was read but its handler returned null.
     */
    public final HashMap<String, Object> mParsedElements = new HashMap<>(sElementIds.size());

    /**
     * Public constructor which accepts source raw data
     *
     * @param data the data to parse
     */
    public DriverLicenseParser(final String data) {
        mRawData = data;
    }

    /**
     * Splits the raw data into lines and parses the supported element codes
     *
     * @throws java.text.ParseException
     */
    public void parse() throws ParseException {

        // The offset 0 in the exception marks the start of the input.
        if (TextUtils.isEmpty(mRawData)) {
            throw new ParseException("Input data are not valid or empty", 0);
        }

        // Only the element map is reset; mHeader is never cleared, so a later parse on the same
        // instance keeps the header found by the first one.
        mParsedElements.clear();
        final Scanner scanner = new Scanner(mRawData);
        // Lines are split only on the platform line separator, so any other line-end character
        // stays at the end of the value and reaches the handler.
        scanner.useDelimiter(System.getProperty("line.separator"));
        // Sum of the lengths of earlier lines without separators, e.g. after "DAQ123" and "DCSABC"
        // it is 12; reported as the error offset.
        int currentLineIndex = 0;
        while (scanner.hasNext()) {
            final String line = scanner.next();

            // Lines of three or fewer characters are skipped because no value would remain after
            // the key, but they still advance currentLineIndex.
            if (!TextUtils.isEmpty(line) && (line.length() > 3)) {
                try {
                    // get header
                    if (line.contains("ANSI") && (mHeader == null)) {
                        final int startIndexCompliance = line.indexOf("ANSI");
                        mHeader = new Header();
                        // Offsets are relative to the marker: with "ANSI" at index 2, the issuer
                        // is substring(7, 13), the version substring(13, 15) and the jurisdiction
                        // number substring(15, 17).
                        mHeader.mIssuerIdNumber = line.substring(startIndexCompliance + 5, startIndexCompliance + 11);
                        mHeader.mAamvaVersion = line.substring(startIndexCompliance + 11, startIndexCompliance + 13);
                        mHeader.mJurisdicationVersionNumber = line.substring(startIndexCompliance + 13, startIndexCompliance + 15);
                    }
                } catch (Exception ex) {
                    // Invalid header, keep what could be read
                }

                // Split the line to key and value
                final String key = line.substring(0, 3);
                // The header line is split the same way, so it is also stored if its first three
                // characters are a registered key.
                final String value = line.substring(3, line.length());

                // Get supported element for the give key
                final Element element = sElementIds.containsKey(key)
                        ? sElementIds.get(key)
                        : null;
                if ((element != null) && !TextUtils.isEmpty(value)) {
                    try {
                        // A later line with the same key overwrites the earlier value.
                        mParsedElements.put(key, element.mHandler.parse(value));
                    } catch (final Exception ex) {
                        // Entries stored from earlier lines stay in mParsedElements after this
                        // exception ends the loop.
                        throw new ParseException("Failed to parse " + key + "(" + ex.getMessage() + ")", currentLineIndex);
                    }
                }
            }
            currentLineIndex += line.length();
        }
        scanner.close();
    }

    /**
     * Defaults to month-day-year input and switches to year-month-day when the header version is
     * "01" or the DCG raw text is "CAN"; e.g. "01311990" formatted with "yyyy-MM-dd" gives
     * "1990-01-31". SimpleDateFormat is lenient by default, so "13011990" rolls over to January
     * 1991 instead of failing. Returns null when DBB is absent, cannot be read, or the output
     * pattern is invalid.
     */
    public String getBirthdate(final String outputDateFormat) {
        String dataDate = null;
        Date date;
        try {
            final String country = (getIssuedCountry() != null) ? getIssuedCountry().mRaw : null;
            SimpleDateFormat parser = new SimpleDateFormat("MMddyyyy", Locale.getDefault());
            if (TextUtils.equals("01", mHeader != null ? mHeader.mAamvaVersion : null) || TextUtils.equals("CAN", country)) {
                parser = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            }
            final StringResult birthDate = (StringResult) mParsedElements.get("DBB");
            date = (birthDate != null) ? parser.parse(birthDate.mRaw) : null;
        } catch (Exception ex) {
            date = null;
        }
        if (date != null) {
            try {
                final SimpleDateFormat formatter = new SimpleDateFormat(outputDateFormat, Locale.getDefault());
                dataDate = formatter.format(date);
            } catch (Exception ex) {
                // Invalid output format, no date returned
            }
        }
        return dataDate;
    }

    /**
     * Null before parse, or when no non-empty DCG line was read.
     */
    public StringResult getIssuedCountry() {
        return (StringResult) mParsedElements.get("DCG");
    }

    /**
     * Order follows HashMap iteration, not input order; each non-null value ends with a newline,
     * and Gender prints the default Object form since it has no toString of its own.
     */
    @Override
    public String toString() {
        String res = "";
        for (final String key : mParsedElements.keySet()) {
            final Object object = mParsedElements.get(key);
            if (object != null) {
                res += object.toString() + "\n";
            }
        }
        return res;
    }
}
