/*
 * Holds a tracking data type that has no edit screen: it keeps a raw measurement type string,
 * which can be set only once, and reports no fragment class.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.BaseMeasurementFragment;

public class UnsupportedDataType extends DataType
{
    public String mMeasurementType;

    @Nullable
    public String getMeasurementType()
    {
        return mMeasurementType;
    }

    public void setMeasurementType(@NonNull final String type)
    {
        // A second call throws even when it passes the same string, so the type must be set once,
        // right after creation.
        if (mMeasurementType != null)
        {
            throw new IllegalStateException("Measurement type is already defined!");
        }

        mMeasurementType = type;
    }

    @Nullable
    @Override
    public Class<? extends BaseMeasurementFragment> getFragmentClass()
    {
        return null;
    }
}
