/*
 * Binds the fragment's calendar view field from the inflated layout and clears it on unbind;
 * findRequiredViewAsType throws if the id is missing, and a second unbind throws
 * IllegalStateException.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class AdherenceCalendarFragment_ViewBinding implements Unbinder {
  public AdherenceCalendarFragment target;

  public AdherenceCalendarFragment_ViewBinding(AdherenceCalendarFragment target, View source) {
    this.target = target;

    target.mAdherenceCalendar = Utils.findRequiredViewAsType(source, R.id.adherence_calendar, "field 'mAdherenceCalendar'", AdherenceCalendarView.class);
  }

  @Override
  public void unbind() {
    AdherenceCalendarFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAdherenceCalendar = null;
  }
}
