/*
 * A single shared, stateless touch listener that hands every touch event to the adherence
 * fragment's static handler and always reports the event as consumed.
 */
package app.ui.adherence;

import android.view.MotionEvent;
import android.view.View;

import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceFragment;

public final class AdherenceTouchListener implements View.OnTouchListener {

    static public final AdherenceTouchListener INSTANCE = new AdherenceTouchListener();

    private AdherenceTouchListener() { }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        AdherenceFragment.consumeTouch(view, event);
        return true;
    }
}
