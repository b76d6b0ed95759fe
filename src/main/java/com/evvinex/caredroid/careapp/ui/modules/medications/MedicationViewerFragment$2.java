package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.view.MenuItem;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.support.v7.widget.Toolbar;

/**
 * Toolbar menu handler for the toolbar_viewer menu items.
 */
class MedicationViewerFragment$2
  implements Toolbar.OnMenuItemClickListener
{
  private MedicationViewerFragment fragment;

  MedicationViewerFragment$2(MedicationViewerFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item)
  {
    // Only edit and delete are handled; any other item returns false so the toolbar can pass it
    // on.
    boolean handled = true;
    switch (item.getItemId())
    {
    case R.id.menu_edit:
      // The fragment URI supplies both the person and the entity id for the edit action.
      fragment.mCallback.onModuleActionAsked(ModuleUri.performActionEdit().forPerson(fragment.getUri()).on("medications").withId(fragment.getUri()).build());
      break;
    case R.id.menu_delete:
      // Deleting goes through the confirmation dialog, and nothing happens before the medication
      // has loaded.
      fragment.onDeleteItemAsked();
      break;
    default:
      handled = false;
      break;
    }
    return handled;
  }
}
