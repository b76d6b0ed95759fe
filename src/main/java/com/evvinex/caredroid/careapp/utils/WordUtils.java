package com.evvinex.caredroid.careapp.utils;

public class WordUtils {

    /**
     * <p>Capitalizes all the whitespace separated words in a String.
     * Only the first letter of each word is changed.</p>
     * <p>Whitespace is defined by {@link Character#isWhitespace(char)}.
     * A <code>null</code> input String returns <code>null</code>.
     * Capitalization uses the unicode title case, normally equivalent to
     * upper case.</p>
     * <p/>
     * <pre>
     * WordUtils.capitalize(null)        = null
     * WordUtils.capitalize("")           = ""
     * WordUtils.capitalize("i am FINE")  = "I Am FINE"
     * </pre>
     *
     * @param str    the String to capitalize, may be null
     *
     * @return capitalized String, <code>null</code> if null String input
     */
    public static String capitalize(String str) {
        return capitalize(str, null);
    }

    /**
     * <p>Capitalizes all the delimiter separated words in a String.
     * Only the first letter of each word is changed.</p>
     * <p/>
     * <p>The delimiters represent a set of characters understood to separate words.
     * The first string character and the first non-delimiter character after a
     * delimiter will be capitalized. </p>
     * <p/>
     * <p>A <code>null</code> input String returns <code>null</code>.
     * Capitalization uses the unicode title case, normally equivalent to
     * upper case.</p>
     * <p/>
     * <pre>
     * WordUtils.capitalize(null, *)            = null
     * WordUtils.capitalize("", *)              = ""
     * WordUtils.capitalize(*, new char[0])     = *
     * WordUtils.capitalize("i am fine", null)  = "I Am Fine"
     * WordUtils.capitalize("i aM.fine", {'.'}) = "I aM.Fine"
     * </pre>
     *
     * @param str           the String to capitalize, may be null
     * @param delimiters    set of characters to determine capitalization, null means whitespace
     *
     * @return capitalized String, <code>null</code> if null String input
     */
    public static String capitalize(String str, char[] delimiters) {
        // A null delimiter array is marked as -1 so that it means whitespace, while an empty array
        // (0) returns the input unchanged.
        final int delimitersCount = delimiters == null ? -1 : delimiters.length;
        if (str == null || str.length() == 0 || delimitersCount == 0) {
            return str;
        }
        final int strLen = str.length();
        final StringBuffer buffer = new StringBuffer(strLen);
        // The first character is always capitalized unless it is a delimiter.
        boolean capitalizeNext = true;
        for (int i = 0; i < strLen; i++) {
            final char ch = str.charAt(i);

            // Runs of delimiters are copied as they are, and only the next non-delimiter character
            // is title-cased.
            if (isDelimiter(ch, delimiters)) {
                buffer.append(ch);
                capitalizeNext = true;
            } else if (capitalizeNext) {
                // Uses title case, not upper case, so digraph characters get their title form.
                buffer.append(Character.toTitleCase(ch));
                capitalizeNext = false;
            } else {
                buffer.append(ch);
            }
        }
        return buffer.toString();
    }

    /**
     * Is the character a delimiter.
     *
     * @param ch            the character to check
     * @param delimiters    the delimiters
     *
     * @return true if it is a delimiter
     */
    private static boolean isDelimiter(char ch, char[] delimiters) {
        // With null delimiters any Character.isWhitespace character splits words.
        if (delimiters == null) {
            return Character.isWhitespace(ch);
        }
        for (char delimiter : delimiters) {
            if (ch == delimiter) {
                return true;
            }
        }
        return false;
    }
}
