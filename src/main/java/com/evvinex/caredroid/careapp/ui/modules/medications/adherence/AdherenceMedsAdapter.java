/*
 * Builds one row per medication inside an adherence list entry and routes the row's checkbox and
 * info button back to a shared AdherenceAdapterListener. The adapter reads the parent
 * AdherenceAdapterItem's type, date and per-medication data points to pick which controls are
 * visible, the checkbox tint and the caption text. Each row caches its views in a ViewHolder that
 * also carries the medication, item and data point it currently shows. The holder acts as the
 * click and check listener, so getView rebinds those fields before re-attaching it. When the
 * checkbox changes or the info button is tapped, the holder calls the listener.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.view.PaddingTouchDelegate;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.StringExt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class AdherenceMedsAdapter extends StaticListView.Adapter<Medication>
{

	// Final field(s)
	// ---------------------------------------------------------------------------------------------

	private final String mDotStr;

	private final int mPaddingNormal;

	private final int mPaddingExtra;


	// Field(s)
	// ---------------------------------------------------------------------------------------------

	/**
	 * The parent item
	 */
	private AdherenceAdapterItem mItem;

	/**
	 * ListView layout inflater
	 */
	private LayoutInflater mLayoutInflater;

	/**
	 * App resources
	 */
	private Resources mResources;

	private final AdherenceAdapterListener mListener;

	private Rect mPaddingRect;

	private int mColorReport;


	// Constructor
	// ---------------------------------------------------------------------------------------------

	AdherenceMedsAdapter(final Context context, final CareDroidTheme theme, final LayoutInflater inflater, final AdherenceAdapterItem item, final AdherenceAdapterListener listener, final boolean showOnlyMissedMed)
	{
		// The row list is fixed here: only the item's missed medications when showOnlyMissedMed is
		// set, otherwise all of its medications.
		super(showOnlyMissedMed ? item.getMissedMedications() : item.mMedications);

		mItem = item;
		mListener = listener;

		mResources = context.getResources();

		mLayoutInflater = inflater;
		// Colours the name of a missed, untaken scheduled dose in getView.
		mColorReport = theme.getColorReport();

		mDotStr = mResources.getString(R.string.list_item_adherence_med_dot_separator);
		mPaddingNormal = mResources.getDimensionPixelSize(R.dimen.default_padding_normal);
		mPaddingExtra = mResources.getDimensionPixelSize(R.dimen.camera_roll_panel_offset);

		// Shared by every row's touch delegate: left and top 0, right mPaddingExtra, bottom
		// mPaddingNormal.
		mPaddingRect = new Rect(0, 0, mPaddingExtra, mPaddingNormal);
	}


	// Method(s)
	// ---------------------------------------------------------------------------------------------

	@Override
	public View getView(final Context context, View convertView, final ViewGroup parent, final Medication medication)
	{
		// A recycled row keeps its inflated layout and, through the tag below, its holder.
		if (convertView == null)
		{
			convertView = mLayoutInflater.inflate(R.layout.list_item_adherence_med, parent, false);
		}

		// View holder
		final ViewHolder vh;
		if (convertView.getTag(R.id.list_item_holder) == null)
		{
			vh = new ViewHolder(convertView, mListener);
			convertView.setTag(R.id.list_item_holder, vh);
			// Runs only when a holder is first created, so a reused row is not set up a second
			// time.
			PaddingTouchDelegate.setupDelegate(vh.mContainer, vh.mCheckbox, mPaddingRect);
		}
		else
		{
			vh = (ViewHolder) convertView.getTag(R.id.list_item_holder);
		}

		// Set listeners to null
		vh.mCheckbox.setOnCheckedChangeListener(null);
		// Detaching the holder first keeps the setChecked calls below from firing onCheckedChanged
		// and reporting a change the user never made.
		vh.mInfoButton.setOnClickListener(null);

		// - Default
		vh.mMedication = medication;
		vh.mItem = mItem;
		// Looked up by medication id; type 1 dereferences it, so the item must hold a data point
		// for every medication it lists.
		vh.mAdherenceDataPoint = mItem.mAdherenceDataPoints.get(medication.getId());

		// Caption and styling values
		String qtyUnitStr = null;
		String medQuantityStr = null;
		@ColorInt int textColor = Color.BLACK;
		@ColorRes int color = R.color.adherence_check_scheduled;

		// Type 1 is a timed entry tied to data points, type 2 an as-directed entry; any other type
		// keeps the defaults of black text, scheduled tint and untouched controls.
		switch (mItem.mType)
		{
			// Time entry
			case 1:
				final AdherenceDataPoint dp = vh.mAdherenceDataPoint;
				final boolean isFutureDay = DateUtils.isFutureDay(mItem.getDateTime());

				vh.mCheckbox.setChecked(dp.isTaken());
				vh.mCheckbox.setOnCheckedChangeListener(vh);
				// Info taps are only wired for today or past days.
				if (!isFutureDay)
				{
					vh.mInfoButton.setOnClickListener(vh);
				}

				final boolean isChecked = vh.mCheckbox.isChecked();
				// The info button stays INVISIBLE rather than GONE, so the row layout keeps its
				// space.
				vh.mInfoButton.setVisibility(isChecked && !isFutureDay ? View.VISIBLE : View.INVISIBLE);

				// Only scheduled doses are coloured by missed state; for example a missed time
				// with an untaken dose gets mColorReport text and the missed tint, while a taken
				// one keeps black text but still gets the missed tint.
				if (!dp.mAsDirected)
				{
					vh.mAsDirectedLabel.setVisibility(View.GONE);
					color = R.color.adherence_check_scheduled;
					if (mItem.isMissedTime())
					{
						textColor = dp.isTaken() ? Color.BLACK : mColorReport;
						color = R.color.adherence_check_scheduled_missed;
					}
				}
				else
				{
					vh.mAsDirectedLabel.setVisibility(View.VISIBLE);
				}

				// Quantity text
				if (isChecked && !TextUtils.isEmpty(dp.mQuantity))
				{
					medQuantityStr = dp.getQuantity();
					String unitStr = "";

					// - Unit
					if (!TextUtils.isEmpty(dp.mUnit))
					{
						// The unit is a plurals resource looked up by name, with a count rounded
						// up from the quantity: "1" gives round(1.49) = 1, "1.5" gives round(1.99)
						// = 2. A quantity that is not a number makes Float.valueOf throw
						// NumberFormatException.
						unitStr = mResources.getQuantityString(mResources.getIdentifier(dp.mUnit, "plurals", context.getPackageName()), Math.round(Float.valueOf(medQuantityStr) + 0.49f)).toLowerCase();
					}
					qtyUnitStr = context.getString(R.string.list_item_adherence_med_took_quantity, medQuantityStr, unitStr);
				}

				if (isFutureDay)
				{
					// The listener attached above is removed again and the box hidden, so future
					// days cannot be checked.
					vh.mCheckbox.setOnCheckedChangeListener(null);
					vh.mCheckbox.setVisibility(View.INVISIBLE);
				}

				break;

			// As directed
			case 2:
				vh.mAsDirectedLabel.setVisibility(View.GONE);
				// An as-directed entry always starts unchecked; checking it only signals a new
				// dose (see onCheckedChanged).
				vh.mCheckbox.setChecked(false);
				vh.mCheckbox.setOnCheckedChangeListener(vh);
				vh.mInfoButton.setVisibility(View.INVISIBLE);
				color = R.color.adherence_check_as_directed;
				break;

			default:
				break;
		}

		// Set the right styling
		CompoundButtonCompat.setButtonTintList(vh.mCheckbox, ResourcesCompat.getColorStateList(mResources, color, context.getTheme()));

		// Set label
		vh.mMedicationName.setTextColor(textColor);
		vh.mMedicationName.setText(medication.getName());

		// Set parameters
		final String dosage = medication.getDosage();
		final String frequency = medication.getFrequency();

		// No parameter present
		if (TextUtils.isEmpty(dosage) && TextUtils.isEmpty(frequency) && TextUtils.isEmpty(qtyUnitStr))
		{
			vh.mCaption.setVisibility(View.GONE);
		}
		else
		{
			// Some parameters present to display
			final List<String> parameters = new ArrayList<>();

			// - Dosage
			if (!TextUtils.isEmpty(dosage))
			{
				parameters.add(dosage);
			}

			// - Frequency
			if (!TextUtils.isEmpty(frequency))
			{
				parameters.add(frequency);
			}

			// - Quantity
			if (!TextUtils.isEmpty(qtyUnitStr))
			{
				parameters.add(qtyUnitStr);
			}

			// Join and set
			final CharSequence caption = StringExt.join(parameters.iterator(), mDotStr);

			vh.mCaption.setVisibility(View.VISIBLE);
			vh.mCaption.setText(caption);
		}

		return convertView;
	}


	// Class(es)
	// ---------------------------------------------------------------------------------------------

	public static class ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
	{

		// Field(s)
		// -----------------------------------------------------------------------------------------

		public View mContainer;

		public CheckBox mCheckbox;

		public TextView mMedicationName;

		public TextView mCaption;

		public ImageButton mInfoButton;

		public View mAsDirectedLabel;

		public Medication mMedication;

		public AdherenceDataPoint mAdherenceDataPoint;

		public AdherenceAdapterItem mItem;

		/**
		 * Held weakly, so a row does not keep the listener reachable; each callback checks that it
		 * still exists.
		 */
		private WeakReference<AdherenceAdapterListener> mListenerRef;


		// Constructor
		// -----------------------------------------------------------------------------------------

		public ViewHolder(final View view, final AdherenceAdapterListener listener)
		{
			mContainer = view.findViewById(R.id.adherence_med_details_container);
			mCheckbox = (CheckBox) view.findViewById(R.id.adherence_med_checkbox);
			mMedicationName = (TextView) view.findViewById(R.id.adherence_med_name);
			mCaption = (TextView) view.findViewById(R.id.adherence_med_caption);
			mInfoButton = (ImageButton) view.findViewById(R.id.adherence_med_info);
			mAsDirectedLabel = view.findViewById(R.id.adherence_meds_as_directed_label_container);
			mListenerRef = new WeakReference<>(listener);
		}


		// Listener(s)
		// -----------------------------------------------------------------------------------------

		@Override
		public void onClick(final View view)
		{
			view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

			final AdherenceAdapterListener listener = mListenerRef.get();
			if (listener != null)
			{
				// Sends the timestamp of the parent item together with the data point and
				// medication of this row.
				listener.onScheduledInfoClicked(mItem.mTimestamp, mAdherenceDataPoint, mMedication);
			}
		}

		@Override
		public void onCheckedChanged(final CompoundButton checkBox, final boolean isChecked)
		{
			final AdherenceAdapterListener listener = mListenerRef.get();

			switch (mItem.mType)
			{
				// Time entry
				case 1:
					// The info button follows the checkbox at once, without waiting for the list
					// to redraw.
					mInfoButton.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
					mInfoButton.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
					// Which callback fires depends on the data point, not the item: as-directed
					// points go to onAsDirectedCheckedChanged.
					if (mAdherenceDataPoint.mAsDirected)
					{
						if (listener != null)
						{
							listener.onAsDirectedCheckedChanged(mAdherenceDataPoint, mMedication, isChecked);
						}
					}
					else
					{
						if (listener != null)
						{
							listener.onScheduledCheckedChanged(mAdherenceDataPoint, mMedication, isChecked);
						}
					}
					break;

				// As directed
				case 2:
					if (!isChecked)
					{
						// The uncheck below re-enters this method with false, and this early exit
						// stops that second call.
						break;
					}
					// The box springs back to unchecked so the row can record another as-directed
					// dose.
					checkBox.setChecked(false);
					if (listener != null)
					{
						// No data point exists yet for a new as-directed dose, so null is passed.
						listener.onAsDirectedCheckedChanged(null, mMedication, true);
					}
					break;

				default:
					break;
			}
		}
	}
}
