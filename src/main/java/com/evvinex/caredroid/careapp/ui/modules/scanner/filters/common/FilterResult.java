/*
 * Holds the frame a filter step analysed; the no-argument constructor leaves mFrame null.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common;

public class FilterResult {

    public byte[] mFrame;

    public void setFrame(byte[] mFrame) {
        this.mFrame = mFrame;
    }

    public FilterResult() {
        this(null);
    }

    public FilterResult(byte[] aFrame){
        mFrame = aFrame;
    }
}
