// Stand-in for MPAndroidChart 3.0.x (chart library, not served by any registry; JitPack only).
// The chart's description text (the app sets none).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String mText = "";

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }
}
