package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.view.View;

import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

/**
 * Navigation click handler for the toolbar. It holds the fragment so it can read its current
 * callback.
 */
class MedicationViewerFragment$1
  implements View.OnClickListener
{
  private MedicationViewerFragment fragment;

  MedicationViewerFragment$1(MedicationViewerFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view)
  {
    // Reads mCallback at click time, so a callback replaced after the view was created is still
    // honoured.
    fragment.mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forEveryone().build());
  }
}
