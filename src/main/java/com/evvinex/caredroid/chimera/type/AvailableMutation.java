package com.evvinex.caredroid.chimera.type;

/**
 * The mutations that are available to execute.
 */
public enum AvailableMutation {
    STOP_FILL("STOP_FILL"),
    /**
     * Fallback for raw values that match no other constant
     */
    $UNKNOWN("$UNKNOWN");

    public final String rawValue;

    AvailableMutation(String rawValue) {
        this.rawValue = rawValue;
    }

    public String rawValue() {
        return rawValue;
    }

    /**
     * Unlike valueOf, never throws on an unknown or null raw value; it returns $UNKNOWN instead.
     */
    public static AvailableMutation safeValueOf(String rawValue) {
        for (AvailableMutation enumValue : AvailableMutation.values()) {
            if (enumValue.rawValue.equals(rawValue)) {
                return enumValue;
            }
        }
        return $UNKNOWN;
    }
}
