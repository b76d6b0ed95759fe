package com.evvinex.caredroid.careapp.ui.modules.journals;

import butterknife.ButterKnife;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.support.v7.widget.Toolbar;

public class JournalsViewerFragment$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, JournalsViewerFragment target, Object source)
  {
    // The toolbar is required, so inflating a layout without this id fails here rather than
    // leaving the field null.
    target.mToolbar = ((Toolbar)finder.findRequiredView(source, R.id.module_journal_viewer_toolbar, "field 'mToolbar'"));
  }

  public static void reset(JournalsViewerFragment target)
  {
    // Reset clears the view reference so the destroyed view is not kept alive by the retained
    // fragment.
    target.mToolbar = null;
  }
}
