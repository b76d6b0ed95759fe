// Stand-in for MPAndroidChart 3.0.x (chart library, not served by any registry; JitPack only).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/** The data sets one LineChart shows. */
public class LineData {
    private final List<ILineDataSet> mDataSets = new ArrayList<>();

    public void addDataSet(ILineDataSet dataSet) {
        mDataSets.add(dataSet);
    }

    public List<ILineDataSet> getDataSets() {
        return mDataSets;
    }
}
