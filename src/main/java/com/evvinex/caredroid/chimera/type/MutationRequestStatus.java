package com.evvinex.caredroid.chimera.type;

/**
 * The status of the mutation request
 */
public enum MutationRequestStatus {
    PENDING("PENDING"),
    SUCCEEDED("SUCCEEDED"),
    FAILED("FAILED"),
    /**
     * Fallback for raw values that match no other constant
     */
    $UNKNOWN("$UNKNOWN");

    public final String rawValue;

    MutationRequestStatus(String rawValue) {
        this.rawValue = rawValue;
    }

    public String rawValue() {
        return rawValue;
    }

    /**
     * Unmatched or null raw values return $UNKNOWN, so callers never get an exception here.
     */
    public static MutationRequestStatus safeValueOf(String rawValue) {
        for (MutationRequestStatus enumValue : MutationRequestStatus.values()) {
            if (enumValue.rawValue.equals(rawValue)) {
                return enumValue;
            }
        }
        return $UNKNOWN;
    }
}
