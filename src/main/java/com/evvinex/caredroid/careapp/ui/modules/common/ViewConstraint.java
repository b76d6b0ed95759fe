/*
 * Decides whether one view, found by resource id under a parent, should be shown, by checking that
 * every truth condition agrees with the constraint value stored under the same key. Callers build
 * an instance with one constraint, may chain appendConstraint for more, then must add at least one
 * truth condition before applyVisibility, which otherwise throws. Values are compared by their
 * toString form, so a Boolean true matches the string "true". Equality and hashing use only the
 * target id.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.text.TextUtils;
import android.view.View;

import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ViewConstraint {

    //region FIELDS
    public static final boolean FEATURE_ENABLED = true;
    public static final String TAG = "com.evvinex.caredroid.careapp.ui.modules.common.ViewConstraint";
    //endregion

    //region INSTANCE MEMBERS

    public int mTargetId;
    public Map<String, Object> mConstraintMap;
    /**
     * Actual state to compare against the constraints; it starts empty, so appendTruthCondition
     * must run before applyVisibility.
     */
    public Map<String, Object> mTruthMap;

    public ViewConstraint(int targetViewResId, String constraintKey, String constraintValue) {
        mTargetId = targetViewResId;
        mConstraintMap = new HashMap<>();
        mConstraintMap.put(constraintKey, constraintValue);
        mTruthMap = new HashMap<>();
    }

    public static ViewConstraint createInstance(int targetViewResId, String constraintKey, String constraintValue) {
        return new ViewConstraint(targetViewResId, constraintKey, constraintValue);
    }

    /**
     * Walks the truth entries and returns true only if each one's string form equals the
     * constraint value under the same key, stopping at the first mismatch; for example constraint
     * active="true" with truth active=Boolean.TRUE compares "true" with "true" and yields true.
     * Constraint keys with no truth entry are never checked.
     */
    private boolean doesTruthMatchConstraint() {
        if (mTruthMap == null || mTruthMap.size() == 0) {
            throw new IllegalStateException("You must specify truth conditions in order to specify the constraints");
        }
        boolean isTruthful = false;

        Set<Map.Entry<String, Object>> truthSet = mTruthMap.entrySet();
        for (Map.Entry<String, Object> truthCursor : truthSet) {
            String constraintKey = truthCursor.getKey();

            Object constraintValue = mConstraintMap.get(constraintKey);
            Object truthValue = truthCursor.getValue();
            isTruthful = TextUtils.equals(constraintValue.toString(), truthValue.toString());
            if (!isTruthful) {
                break;
            }
        }
        return isTruthful;
    }

    /**
     * Adds or replaces the value under the key and returns this, so calls can be chained after
     * createInstance.
     */
    public ViewConstraint appendConstraint(String constraintKey, String constraintValue) {
        if (mConstraintMap != null) {
            mConstraintMap.put(constraintKey, constraintValue);
        }
        return this;
    }

    public void appendTruthCondition(String truthCondition, Object truthValue) {
        mTruthMap.put(truthCondition, truthValue);
    }

    /**
     * Does nothing when the target id is not found under the parent; otherwise hands the match
     * result to ViewUtils.toggleVisibility.
     */
    public void applyVisibility(View parent) {
        View targetView = parent.findViewById(mTargetId);
        if (targetView == null) {
            return;
        }
        ViewUtils.toggleVisibility(doesTruthMatchConstraint(), targetView);
    }

    public boolean hasConstraint(String constraintKey) {
        if (mConstraintMap != null) {
            return mConstraintMap.containsKey(constraintKey);
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof ViewConstraint)) return false;
        return (mTargetId == ((ViewConstraint) o).mTargetId);
    }

    @Override
    public int hashCode() {
        return mTargetId;
    }

    //endregion


    //region INNER DECLARATIONS

    /**
     * Holds the possible view constraints for a {@link ViewConstraint}
     */
    public interface VisibilityAttributes {
        String ACTIVE_MEDICATION = "active";
        String PHARMACY_MEDICATION = "locked_by_pharmacy";
        @SuppressWarnings("unused")
        String SHORT_EDITOR = "short_editor";
    }

    //endregion

}
