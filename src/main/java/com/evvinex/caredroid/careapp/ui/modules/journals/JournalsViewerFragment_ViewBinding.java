package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.support.v7.widget.Toolbar;

public class JournalsViewerFragment_ViewBinding implements Unbinder
{
  private JournalsViewerFragment target;

  public JournalsViewerFragment_ViewBinding(final JournalsViewerFragment target, View source)
  {
    this.target = target;
    // The toolbar is required, so inflating a layout without this id fails here rather than
    // leaving the field null.
    target.mToolbar = ((Toolbar)Utils.findRequiredView(source, R.id.module_journal_viewer_toolbar, "field 'mToolbar'"));
  }

  @Override
  public void unbind()
  {
    JournalsViewerFragment target = this.target;
    // Reset clears the view reference so the destroyed view is not kept alive by the retained
    // fragment.
    target.mToolbar = null;
  }
}
