// Stand-in for MPAndroidChart 3.0.x (chart library, not served by any registry; JitPack only).
// The type LineData holds; LineDataSet is its one implementation and carries the members.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
