package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvinex.caredroid.careapp.R;
import com.google.gson.annotations.SerializedName;

/**
 * Used to render and validate scalar values.
 */
public class ValueRules
{
    @SerializedName("max")
    public Integer mMax;
    @SerializedName("min")
    public Integer mMin;
    @SerializedName("allowZero")
    public Boolean mAllowZero;

    /**
     * Format a bound using the data type.
     *
     * @param value Bound to format.
     * @param type DataType instance to use when rendering.
     * @return Formatted bound.
     */
    private String getFormattedBound(@Nullable final Integer value, @NonNull final DataType type)
    {
        String result = "";
        if (value != null)
        {
            // Unit types format through formatValue so the bound is shown in the unit the user
            // sees.
            if (type instanceof UnitDataType)
            {
                result = ((UnitDataType) type).formatValue(value);
            }
            else
            {
                result = type.getFormattedValue(value);
            }
        }
        return result;
    }

    /**
     * Validate the given value and render an error message if needed.
     *
     * @param context Context to use when rendering.
     * @param type DataType instance to use when rendering.
     * @param value The value to validate.
     * @return A rendered string or NULL if no error to report.
     */
    @Nullable
    public String getString(@NonNull final Context context, @NonNull final DataType type, final float value)
    {
        String result = null;

        // All three bounds are formatted up front, even when only one message is built.
        final String sZero = getFormattedBound(0, type);
        final String sMin = getFormattedBound(mMin, type);
        final String sMax = getFormattedBound(mMax, type);

        // A zero check runs first and only when allowZero is explicitly false; a null allowZero
        // permits zero.
        if (value == 0 && Boolean.FALSE.equals(mAllowZero))
        {
            result = context.getString(R.string.module_tracking_edit_validation_more_than, sZero);
        }
        else if (mMin != null && mMax != null && (value < mMin || value > mMax))
        {
            result = context.getString(R.string.module_tracking_edit_validation_between, sMin, sMax);
        }
        else if (mMin != null && value < mMin)
        {
            result = context.getString(R.string.module_tracking_edit_validation_more_than, sMin);
        }
        else if (mMax != null && value > mMax)
        {
            result = context.getString(R.string.module_tracking_edit_validation_less_than, sMax);
        }

        return result;
    }
}
