/*
 * Picks one of two landing-activity dialog actions by the kind passed at construction: kind 0
 * dismisses the dialog and then asks the activity for its next step, while kind 1 dismisses it and
 * finishes the activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.evvinex.caredroid.careapp.ui.activity.LandingActivity;

public final class DialogClickDispatcher implements DialogInterface.OnClickListener {
    // Selects which of the dialog actions below this listener performs.
    public final int kind;
    /**
     * Must be a LandingActivity for kinds 0 and 1, or the cast in onClick throws
     * ClassCastException.
     */
    public final Object target;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int kind = this.kind;
        if (kind == 0) {
            dialogInterface.dismiss();
            ((LandingActivity) this.target).determineNextStep();
        } else if (kind == 1) {
            dialogInterface.dismiss();
            ((LandingActivity) this.target).finish();
        } else {
            // Any other kind throws NullPointerException when clicked.
            throw null;
        }
    }

    public DialogClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
