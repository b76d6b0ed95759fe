package com.evvinex.caredroid.careapp.ui.common.adapter.base;

import java.util.List;

/**
 * A spinner-like view that takes its choices as a list of data items.
 */
public interface SpinnerData {

    void setDataItems(List dataItems);

    /** The data item of the current choice. */
    String getSelectedDataItem();

    /** The text shown for a data item. */
    Object getUiItem(Object dataItem);
}
