/*
 * Connects an AdherenceReminderFragment to its layout: the constructor finds each view by id,
 * stores it in a fragment field, and wires four clickable views to fragment methods. Each click
 * listener is the binding library's DebouncingOnClickListener, which calls doClick. The clickable
 * views are also kept here so unbind can detach their listeners. After unbind, both the fragment's
 * fields and this object's references are null, and a second unbind throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class AdherenceReminderFragment_ViewBinding implements Unbinder
{
	private AdherenceReminderFragment target;

	/**
	 * These four references exist only so unbind can clear listeners; the snooze and record
	 * buttons have no fragment field.
	 */
	private View subheadingView;

	private View takeAllView;

	private View snoozeButton;

	private View recordButton;

	public AdherenceReminderFragment_ViewBinding(final AdherenceReminderFragment target, View source)
	{
		this.target = target;
		// findRequiredViewAsType throws if the id is missing or the view has another type; the
		// quoted text names the field in that error.
		target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_adherence_reminder_toolbar, "field 'mToolbar'", Toolbar.class);
		// The subheading is both a field and a click target, so it is found once, then cast and
		// given a listener.
		View view = Utils.findRequiredView(source, R.id.module_adherence_reminder_subheading, "field 'mSubheading' and method 'onShowMissedDosesClicked'");
		target.mSubheading = Utils.castView(view, R.id.module_adherence_reminder_subheading, "field 'mSubheading'", TextView.class);
		this.subheadingView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View view)
			{
				target.onShowMissedDosesClicked();
			}
		});
		target.mListView = Utils.findRequiredViewAsType(source, R.id.module_adherence_reminder_list, "field 'mListView'", ListView.class);
		target.mRecordButtonText = Utils.findRequiredViewAsType(source, R.id.adherence_reminder_record_bton_txt, "field 'mRecordButtonText'", TextView.class);
		target.mProgressView = Utils.findRequiredViewAsType(source, R.id.module_adherence_reminder_progress, "field 'mProgressView'", TextProgressView.class);
		target.mMaskLayout = Utils.findRequiredViewAsType(source, R.id.module_adherence_reminder_progress_mask, "field 'mMaskLayout'", FrameLayout.class);
		target.mProgressContainer = Utils.findRequiredViewAsType(source, R.id.module_adherence_reminder_progress_container, "field 'mProgressContainer'", RelativeLayout.class);
		View view2 = Utils.findRequiredView(source, R.id.module_adherence_reminder_take_all_doses, "field 'mTakeAllButton' and method 'onTakeAllClicked'");
		target.mTakeAllButton = Utils.castView(view2, R.id.module_adherence_reminder_take_all_doses, "field 'mTakeAllButton'", FrameLayout.class);
		this.takeAllView = view2;
		view2.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View view)
			{
				target.onTakeAllClicked();
			}
		});
		// The snooze button only gets a listener; nothing is stored on the fragment.
		View view3 = Utils.findRequiredView(source, R.id.module_adherence_reminder_snooze_bton, "method 'OnSnoozeClicked'");
		this.snoozeButton = view3;
		view3.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View view)
			{
				target.OnSnoozeClicked();
			}
		});
		View view4 = Utils.findRequiredView(source, R.id.module_adherence_reminder_record_bton, "method 'onRecordClicked'");
		this.recordButton = view4;
		view4.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View view)
			{
				target.onRecordClicked();
			}
		});
	}

	@Override
	public void unbind()
	{
		AdherenceReminderFragment target = this.target;
		if (target != null)
		{
			// The target is cleared first, so any later unbind reaches the exception below.
			this.target = null;
			target.mToolbar = null;
			target.mSubheading = null;
			target.mListView = null;
			target.mRecordButtonText = null;
			target.mProgressView = null;
			target.mMaskLayout = null;
			target.mProgressContainer = null;
			target.mTakeAllButton = null;
			// Removing each listener stops it from calling into the fragment after unbind.
			this.subheadingView.setOnClickListener(null);
			this.subheadingView = null;
			this.takeAllView.setOnClickListener(null);
			this.takeAllView = null;
			this.snoozeButton.setOnClickListener(null);
			this.snoozeButton = null;
			this.recordButton.setOnClickListener(null);
			this.recordButton = null;
			return;
		}
		// Reached on a second unbind, since the first one set target to null.
		throw new IllegalStateException("Bindings already cleared.");
	}
}
