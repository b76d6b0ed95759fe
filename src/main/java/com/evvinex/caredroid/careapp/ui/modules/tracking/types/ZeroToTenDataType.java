/*
 * Scale data type bounded by a minimum of 0 and a maximum of 10.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

public class ZeroToTenDataType extends ScaleDataType
{
    @Override
    public int getMax()
    {
        return 10;
    }

    @Override
    public int getMin()
    {
        return 0;
    }
}
