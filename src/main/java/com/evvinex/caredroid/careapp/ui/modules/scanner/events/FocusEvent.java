/*
 * Event object that carries one flag saying whether the camera is focusing. It is built directly
 * or through isFocused, which just wraps the flag.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.events;

import com.squareup.otto.Produce;

public class FocusEvent {

    /**
     * Public and not final, so it can be changed after creation.
     */
    public boolean mFocusing;

    public FocusEvent(boolean focusing) {
        mFocusing = focusing;
    }

    @Produce
    public static FocusEvent isFocused(boolean focusing) {
        return new FocusEvent(focusing);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("FocusEvent{");
        sb.append("mFocusing=").append(mFocusing);
        sb.append('}');
        return sb.toString();
    }

}
