package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class MedicationsListFragment$$ViewInjector {

	/**
	 * Binds the three required views by id. findRequiredView fails if a view is missing from the
	 * inflated layout.
	 */
	public static void inject(ButterKnife.Finder finder, final com.evvinex.caredroid.careapp.ui.modules.medications.MedicationsListFragment target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.module_medication_list, "field 'mMedicationsList'");
		target.mMedicationsList = (ListView) view;
		view = finder.findRequiredView(source, R.id.module_medication_quick_return, "field 'mQuickReturnLayout'");
		target.mQuickReturnLayout = (QuickReturnLayout) view;
		view = finder.findRequiredView(source, R.id.module_medication_swipe_refresh, "field 'mSwipeRefreshLayout'");
		target.mSwipeRefreshLayout = (SwipeRefreshLayoutExt) view;
	}

	/**
	 * Clears the view references after the view is destroyed so they are not retained.
	 */
	public static void reset(com.evvinex.caredroid.careapp.ui.modules.medications.MedicationsListFragment target) {
		target.mMedicationsList = null;
		target.mQuickReturnLayout = null;
		target.mSwipeRefreshLayout = null;
	}
}
