/*
 * Collects per-view visibility constraints into the one list held by a lazily created singleton,
 * keyed by the view's id. The three public helpers turn a boolean into "true" or "false", tag it
 * with a constraint type and call addConstraint. addConstraint then either merges the pair into an
 * existing entry or appends a new one. Singleton creation and list access both happen under sLock.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.view.View;

import com.evvinex.caredroid.careapp.ui.modules.common.ConstraintBinder;
import com.evvinex.caredroid.careapp.ui.modules.common.ViewConstraint;

import java.util.List;

/**
 * Constraint binder to change the visibility of some views in xml based on the current medication
 * status.
 */
public class MedicationEditFragmentConstraintBinder extends ConstraintBinder {

    // Tag
    public static final String TAG = MedicationEditFragmentConstraintBinder.class.getName();

    public static final boolean DEBUG_ENABLED = false;

    // Lock
    public static final Object sLock = new Object();

    // Instance
    public static MedicationEditFragmentConstraintBinder INSTANCE = null;

    /**
     * Creates the singleton on first call; addConstraint calls this while already holding sLock,
     * which works because Java monitors are reentrant.
     */
    public static MedicationEditFragmentConstraintBinder getInstance() {
        synchronized (sLock) {
            if (INSTANCE == null) {
                INSTANCE = new MedicationEditFragmentConstraintBinder();
            }
            return INSTANCE;
        }
    }

    public static void setVisibilityForPharmacyMedication(View view, boolean show) {
        // Example: show=false yields the pair ("locked_by_pharmacy", "false").
        addConstraint(view, "locked_by_pharmacy", String.valueOf(show));
    }

    public static void setVisibilityForActiveMedication(View view, boolean show) {
        addConstraint(view, "active", String.valueOf(show));
    }

    public static void setVisibilityForShortEditor(View view, boolean show) {
        addConstraint(view, "short_editor", String.valueOf(show));
    }

    /**
     * The view must have an id; View.NO_ID ends in IllegalStateException and nothing is added.
     */
    public static void addConstraint(View view, String type, String action) {
        synchronized (sLock) {
            int viewId = view.getId();
            if (viewId != View.NO_ID) {
                List<ViewConstraint> viewConstraints = getInstance().getConstraints();
                ViewConstraint viewConstraintInstance = ViewConstraint.createInstance(viewId, type, action);
                // indexOf relies on ViewConstraint's equals, so that method decides which existing
                // entry, if any, matches the new instance.
                int indexOfConstraint = viewConstraints.indexOf(viewConstraintInstance);
                if (indexOfConstraint != -1) {
                    // View has a constraint, append it
                    ViewConstraint viewConstraint = viewConstraints.get(indexOfConstraint);
                    ViewConstraint modifiedViewConstraint = viewConstraint.appendConstraint(type, action);
                    // appendConstraint returns the entry to keep, which replaces the old one at
                    // the same index.
                    viewConstraints.set(indexOfConstraint, modifiedViewConstraint);
                } else {
                    // New view constraint
                    viewConstraints.add(viewConstraintInstance);
                }
            } else {
                throw new IllegalStateException("You must specify a view id in xml to use a constraint");
            }
        }
    }
}
