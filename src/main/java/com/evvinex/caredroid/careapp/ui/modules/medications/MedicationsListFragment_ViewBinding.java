package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class MedicationsListFragment_ViewBinding implements Unbinder {

	/**
	 * Binds the three required views by id. findRequiredView fails if a view is missing from the
	 * inflated layout.
	 */
	private com.evvinex.caredroid.careapp.ui.modules.medications.MedicationsListFragment target;

	public MedicationsListFragment_ViewBinding(final com.evvinex.caredroid.careapp.ui.modules.medications.MedicationsListFragment target, View source) {
		this.target = target;
		View view;
		view = Utils.findRequiredView(source, R.id.module_medication_list, "field 'mMedicationsList'");
		target.mMedicationsList = (ListView) view;
		view = Utils.findRequiredView(source, R.id.module_medication_quick_return, "field 'mQuickReturnLayout'");
		target.mQuickReturnLayout = (QuickReturnLayout) view;
		view = Utils.findRequiredView(source, R.id.module_medication_swipe_refresh, "field 'mSwipeRefreshLayout'");
		target.mSwipeRefreshLayout = (SwipeRefreshLayoutExt) view;
	}

	/**
	 * Clears the view references after the view is destroyed so they are not retained.
	 */
	@Override
	public void unbind() {
		com.evvinex.caredroid.careapp.ui.modules.medications.MedicationsListFragment target = this.target;
		target.mMedicationsList = null;
		target.mQuickReturnLayout = null;
		target.mSwipeRefreshLayout = null;
	}
}
