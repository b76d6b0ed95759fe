package com.evvinex.caredroid.careapp.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

/**
 * String helpers that treat null and empty alike.
 */
public final class StringExt {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private StringExt() {
    }

    /** A value is present when it is not null and, for text, not empty. */
    private static boolean isPresent(Object value) {
        if (value == null) {
            return false;
        }
        return !(value instanceof CharSequence) || ((CharSequence) value).length() > 0;
    }

    public static boolean isAllPresent(Object... values) {
        for (Object value : values) {
            if (!isPresent(value)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAnyPresent(Object... values) {
        for (Object value : values) {
            if (isPresent(value)) {
                return true;
            }
        }
        return false;
    }

    /** The first present item, or null when none is. */
    public static String firstPresentItem(String... items) {
        for (String item : items) {
            if (isPresent(item)) {
                return item;
            }
        }
        return null;
    }

    /** Drops the trailing zeros of a decimal number, and the separator when nothing follows: 1.50 gives 1.5, 2.00 gives 2. */
    public static String trimZeros(String value) {
        if (value == null) {
            return null;
        }
        final int separator = Math.max(value.lastIndexOf('.'), value.lastIndexOf(','));
        if (separator < 0 || value.toLowerCase().contains("e")) {
            return value;
        }
        int end = value.length();
        while (end > separator + 1 && value.charAt(end - 1) == '0') {
            end--;
        }
        if (end == separator + 1) {
            end = separator;
        }
        return value.substring(0, end);
    }

    public static String trim(String value) {
        return value == null ? null : value.trim();
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static CharSequence join(Iterator<?> iterator, CharSequence separator) {
        final StringBuilder sb = new StringBuilder();
        while (iterator.hasNext()) {
            sb.append(iterator.next());
            if (iterator.hasNext()) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /** "true"/"false" in any case, or "1"/"0"; null for anything else. */
    public static Boolean parseBoolean(String value) {
        if (value == null) {
            return null;
        }
        final String v = value.trim();
        if ("true".equalsIgnoreCase(v) || "1".equals(v)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(v) || "0".equals(v)) {
            return Boolean.FALSE;
        }
        return null;
    }

    public static Boolean toBoolean(String value) {
        return parseBoolean(value);
    }

    public static String byteArrayToPrintableString(byte[] bytes) {
        final char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
            chars[i * 2 + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(chars);
    }

    /** Lower-case hex MD5 of the UTF-8 bytes; null for a null value. */
    public static String generateMD5(String value) {
        if (value == null) {
            return null;
        }
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            return byteArrayToPrintableString(digest.digest(value.getBytes(Charset.forName("UTF-8"))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
