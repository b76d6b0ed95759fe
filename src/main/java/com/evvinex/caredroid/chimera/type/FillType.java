/*
 * Maps fill-type strings to enum constants, keeping a received UNKNOWN value separate from the
 * $UNKNOWN fallback.
 */
package com.evvinex.caredroid.chimera.type;

public enum FillType {
    AUTO("AUTO"),
    MANUAL("MANUAL"),
    UNKNOWN("UNKNOWN"),
    $UNKNOWN("$UNKNOWN");

    public final String rawValue;

    FillType(String rawValue) {
        this.rawValue = rawValue;
    }

    public String rawValue() {
        return rawValue;
    }

    /**
     * Scans the constants in declaration order. Null or unmatched input, such as lowercase "auto",
     * returns $UNKNOWN.
     */
    public static FillType safeValueOf(String rawValue) {
        for (FillType enumValue : FillType.values()) {
            if (enumValue.rawValue.equals(rawValue)) {
                return enumValue;
            }
        }
        return $UNKNOWN;
    }
}
