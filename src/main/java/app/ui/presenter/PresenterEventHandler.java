/*
 * Adapts a Kotlin one-argument function to medication card tracking, forwarding each invoked
 * argument as a view event, together with the stored presenter, to the medications fragment's
 * static tracker.
 */
package app.ui.presenter;

import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationsFragment;
import com.talmetec.amalia.core.ViewEvent;

import kotlin.jvm.functions.Function1;

public final class PresenterEventHandler implements Function1 {
    public PresenterEventHandler(BaseCareDroidPresenter presenter) { this.presenter = presenter; }

    @Override
    public final Object invoke(Object o) {
        // An argument that is not a ViewEvent fails this cast with ClassCastException.
        MedicationsFragment.trackCardEvent(presenter, (ViewEvent) o);
        return null;
    }

    private final BaseCareDroidPresenter presenter;
}
