/*
 * Holds a mutable list of ViewConstraint objects that callers fill through getConstraints and
 * empty with cleanup.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import java.util.ArrayList;
import java.util.List;

public class ConstraintBinder {

    public static final String VISIBLE = "visible";

    public final List<ViewConstraint> mViewConstraints = new ArrayList<>();

    public void cleanup() {
        if (null != mViewConstraints) {
            mViewConstraints.clear();
        }
    }

    /**
     * Returns the live list, not a copy, so callers' changes affect this binder.
     */
    public List<ViewConstraint> getConstraints() {
        return mViewConstraints;
    }
}
