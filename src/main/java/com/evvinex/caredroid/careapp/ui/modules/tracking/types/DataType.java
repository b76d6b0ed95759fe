/*
 * Describes one measurement within a tracker, filled from JSON by Gson under the serialized names;
 * the tracker type is set afterwards and the display name is looked up when first needed. Raw
 * values become display strings according to the value type. Numeric values are checked against
 * optional error and warning rule sets, which produce a message when a rule applies. Subclasses
 * supply the input fragment class and may override the float formatting.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

import android.content.Context;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.BaseMeasurementFragment;
import com.evvinex.caredroid.careapp.utils.StringExt;
import com.google.gson.annotations.SerializedName;

public abstract class DataType {

    public static final String ERROR = "error";
    public static final String TYPE = "type";
    public static final String TYPE_ENUM = "enum";
    public static final String TYPE_FLOAT = "float";
    public static final String TYPE_NUMBER = "number";
    public static final String TYPE_ONE_TO_TEN = "oneToTen";
    public static final String TYPE_ZERO_TO_TEN = "zeroToTen";
    public static final String UNIT = "unit";
    public static final String VALUE_TYPE = "valueType";
    public static final String WARNING = "warning";

    /**
     * Optional; when null, getError always returns null.
     */
    @SerializedName(ERROR)
    public ValueRules mError;

    /**
     * Cache for getName: filled from the tracking registry on first call, keyed by tracker type
     * and type.
     */
    public String     mName;
    public String     mTrackerType;

    @SerializedName(TYPE)
    public String     mType;

    @SerializedName(UNIT)
    public String     mUnit;

    @SerializedName(VALUE_TYPE)
    public String     mValueType;

    @SerializedName(WARNING)
    public ValueRules mWarning;

    /**
     * Only Number values are checked. Strings or other objects, or an absent rule set, give null,
     * meaning no message.
     */
    private String getRuleSetMessage(final Context context,
                                     final Object value,
                                     final ValueRules rules) {
        if ((value instanceof Number) && (rules != null)) {
            return rules.getString(context, this, ((Number) value).floatValue());
        } else {
            return null;
        }
    }

    public String getError(final Context context, final Object value) {
        return getRuleSetMessage(context, value, mError);
    }

    public abstract Class<? extends BaseMeasurementFragment> getFragmentClass();

    /**
     * Only the four numeric value types are parsed. Enum and other types, and text that does not
     * parse, come back unchanged; for example, "3.50" as float becomes "3.5".
     */
    public String getFormattedValue(String value) {
        switch (mValueType) {
            case TYPE_FLOAT:
            case TYPE_NUMBER:
            case TYPE_ONE_TO_TEN:
            case TYPE_ZERO_TO_TEN:
                try {
                    float floatValue = Float.parseFloat(value);
                    // Goes through the float overload, so subclass overrides such as duration or
                    // unit formatting apply here too.
                    value = getFormattedValue(floatValue);
                } catch (NumberFormatException ignored) {
                    // Ignore exception
                }
                break;
        }

        return value;
    }

    public String getFormattedValue(float value) {
        return getValueAsString(value);
    }

    public String getName() {
        if (mName == null) {
            mName = TrackingRegistry.getInstance().getMeasurementName(mTrackerType, mType);
        }
        return mName;
    }

    /**
     * For example, tracker type "pain" and type "duration" give "pain.duration". UnitDataType uses
     * this as the key for the preferred unit system.
     */
    public String getQualifiedName() {
        return mTrackerType + "." + mType;
    }

    public String getTrackerType() {
        return mTrackerType;
    }

    public String getType() {
        return mType;
    }

    public String getUnit() {
        return mUnit;
    }

    /**
     * Integer-like types truncate toward zero, so 7.9 shows as "7".
     */
    public final String getValueAsString(final float value) {
        switch (mValueType) {
            case TYPE_ZERO_TO_TEN:
            case TYPE_ONE_TO_TEN:
            case TYPE_NUMBER:
                return String.valueOf((int) value);
        }
        // Other types print whole values without a decimal point. The rest are formatted to two
        // decimals, so 2.456 gives "2.46", and then passed to StringExt.trimZeros.
        return (Math.round(value) == value ? String.valueOf((int) value) : StringExt.trimZeros(String.format("%.2f", value)));
    }

    public String getValueType() {
        return mValueType;
    }

    /**
     * The rule only decides whether a warning appears. The text is the shared warning string
     * filled with the formatted value, using unit formatting for UnitDataType. The Number cast is
     * only reached when a message came back, which requires a Number value.
     */
    public String getWarning(final Context context, final Object value) {
        final String warning = getRuleSetMessage(context, value, mWarning);
        return (warning != null) ? context.getString(R.string.module_tracking_edit_validation_warning, ((this instanceof UnitDataType) ? ((UnitDataType) this).formatValue(value) : getFormattedValue(((Number) value).floatValue()))) : null;
    }

    /**
     * Error rules are checked first; the warning rules run only when there is no error.
     */
    public boolean hasIssue(final Context context, final Object value) {
        return ((getError(context, value) != null) || (getWarning(context, value) != null));
    }

    /**
     * Write-once: a second call throws IllegalStateException, so this must be set exactly once
     * after deserialization.
     */
    public void setTrackerType(final String trackerType) {
        if (mTrackerType != null) {
            throw new IllegalStateException("Tracker type is already defined!");
        }
        mTrackerType = trackerType;
    }
}
