/*
 * Binds one medication per row of an array-backed list using the shared AdapterUtils binding, and
 * sends taps and long presses to a weakly held ModuleCallback. A tap opens the medication's viewer
 * and then calls MedicationUtils.tapConfirmMedication. A long press opens the medication's editor
 * and always consumes the event. Nothing is sent once the callback has been collected, or when a
 * row carries no medication tag.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseArrayAdapter;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

import java.lang.ref.WeakReference;

class MedicationsAdapterInactive extends BaseArrayAdapter implements View.OnClickListener,
		View.OnLongClickListener {

	private WeakReference<ModuleCallback> callback;

	private Uri uri;
	String selectedPersonId;

	public MedicationsAdapterInactive(final Activity context, final Uri uri,
			final ModuleCallback callback) {
		super(context);

		this.uri = uri;

		new WeakReference<Activity>(context);
		this.callback = new WeakReference<ModuleCallback>(callback);
	}

	@Override
	protected View getView(final Object result, final View convertView, final ViewGroup parent) {
		// The base adapter passes each item as an Object; items must be Medication, or this cast
		// throws.
		final Medication medication = (Medication) result;
		View view = convertView;
		if (view == null) {
			view = this.mInflater.inflate(R.layout.list_item_medication_alpha, null);
		}

		// Bind view
		final View medicationCommonView = view.findViewById(R.id.list_item_medication_common_root);
		AdapterUtils.bindMedicationView(this.mContext, medicationCommonView, medication);

		// Set listener
		final View medicationRoot = view.findViewById(R.id.list_item_medication_root);
		// The tag carries the medication to the click handlers, which read it back instead of
		// looking it up by position.
		medicationRoot.setTag(medication);
		medicationRoot.setOnClickListener(this);
		medicationRoot.setOnLongClickListener(this);
		medicationRoot.setHapticFeedbackEnabled(true);
		return view;
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
			case R.id.list_item_medication_root:
				final Medication medication = (Medication) view.getTag();

				// Notify module fragment
				if (this.callback.get() != null && medication != null) {
					this.callback.get().onModuleActionAsked(
							ModuleUri.performActionViewer().forPerson(this.uri)
									.on("medications")
									.withId(medication.getLocalId()).build());

					MedicationUtils.tapConfirmMedication(medication);
				}
				break;
		}
	}

	@Override
	public boolean onLongClick(final View view) {
		switch (view.getId()) {
			case R.id.list_item_medication_root:
				final Medication medication = (Medication) view.getTag();

				// Notify module fragment
				if (this.callback.get() != null && medication != null) {
					this.callback.get().onModuleActionAsked(
							ModuleUri.performActionEdit().forPerson(this.uri)
									.on("medications")
									.withId(medication.getLocalId()).build());
				}
				break;
		}

		// Returning true consumes the long press, so no click follows it.
		return true;
	}
}
