/*
 * A scale type with minimum 1 and maximum 10.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

public class OneToTenDataType extends ScaleDataType {

    @Override
    public int getMax() {
        return 10;
    }

    @Override
    public int getMin() {
        return 1;
    }
}
