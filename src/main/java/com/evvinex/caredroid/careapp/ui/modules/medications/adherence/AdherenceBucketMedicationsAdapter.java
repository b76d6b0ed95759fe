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
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceBucket;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceBucketAction;
import com.evvinex.caredroid.careapp.ui.view.PaddingTouchDelegate;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.StringExt;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per medication of an adherence bucket: tick to take, the info button to edit a taken
 * dose, and (where skipping is allowed) a long press to skip it. Changes go to the listener as
 * AdherenceBucketActions.
 */
public class AdherenceBucketMedicationsAdapter extends StaticListView.Adapter<Medication> {

    public interface Listener {

        Listener FALLBACK = new Listener() {
            @Override
            public void onScheduledCheckedChanged(AdherenceBucketAction.ScheduleChangedBucketAction action) {
            }

            @Override
            public void onAsDirectedCheckedChanged(AdherenceBucketAction.AsDirectedChangedBucketAction action) {
            }

            @Override
            public void onScheduledInfoClicked(AdherenceBucket bucket, AdherenceDataPoint dataPoint, Medication medication) {
            }

            @Override
            public void onScheduledTakeAllClicked(AdherenceBucketAction.ScheduleTakeAllBucketAction action) {
            }

            @Override
            public void onShowHideTakenButtonClicked(AdherenceBucket bucket, boolean show) {
            }

            @Override
            public void onSkipClicked(AdherenceBucketAction.SkipBucketAction action) {
            }
        };

        void onScheduledCheckedChanged(AdherenceBucketAction.ScheduleChangedBucketAction action);

        void onAsDirectedCheckedChanged(AdherenceBucketAction.AsDirectedChangedBucketAction action);

        void onScheduledInfoClicked(AdherenceBucket bucket, AdherenceDataPoint dataPoint, Medication medication);

        void onScheduledTakeAllClicked(AdherenceBucketAction.ScheduleTakeAllBucketAction action);

        void onShowHideTakenButtonClicked(AdherenceBucket bucket, boolean show);

        void onSkipClicked(AdherenceBucketAction.SkipBucketAction action);
    }

    private final LayoutInflater mLayoutInflater;
    private final Listener mListener;
    private final boolean mHideTaken;
    private final boolean mAllowSkip;
    private final boolean mShowInfo;
    private AdherenceBucket mBucket;

    /**
     * For the schedule: all doses, or only those not yet taken or skipped when hideTaken; a long
     * press skips a dose (AdherenceBucketsAdapter hands the skip on).
     */
    public AdherenceBucketMedicationsAdapter(LayoutInflater inflater, AdherenceBucket bucket, Listener listener, boolean hideTaken) {
        this(inflater, listener, hideTaken, true, true);
        setBucket(bucket);
    }

    /**
     * The bucket is given later through setBucket.
     */
    public AdherenceBucketMedicationsAdapter(LayoutInflater inflater, Listener listener, boolean hideTaken, boolean allowSkip, boolean showInfo) {
        super(new ArrayList<Medication>());
        mLayoutInflater = inflater;
        mListener = listener == null ? Listener.FALLBACK : listener;
        mHideTaken = hideTaken;
        mAllowSkip = allowSkip;
        mShowInfo = showInfo;
    }

    public AdherenceBucket getBucket() {
        return mBucket;
    }

    public void setBucket(AdherenceBucket bucket) {
        mBucket = bucket;
        setData(bucket == null ? new ArrayList<Medication>()
                : new ArrayList<Medication>(mHideTaken && bucket.isScheduled() ? bucket.getMissedMedications() : bucket.mMedications));
    }

    @Override
    public View getView(final Context context, View convertView, final ViewGroup parent, final Medication medication) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_adherence_med, parent, false);
        }
        final Resources resources = context.getResources();

        final ViewHolder vh;
        if (convertView.getTag(R.id.list_item_holder) == null) {
            vh = new ViewHolder(convertView);
            convertView.setTag(R.id.list_item_holder, vh);
            // Widens the checkbox touch area to the right and below
            PaddingTouchDelegate.setupDelegate(vh.mContainer, vh.mCheckbox,
                    new Rect(0, 0, resources.getDimensionPixelSize(R.dimen.camera_roll_panel_offset),
                            resources.getDimensionPixelSize(R.dimen.default_padding_normal)));
        } else {
            vh = (ViewHolder) convertView.getTag(R.id.list_item_holder);
        }

        // Listeners off while the state is set, so binding is not taken for a user change
        vh.mCheckbox.setOnCheckedChangeListener(null);
        vh.mInfoButton.setOnClickListener(null);
        vh.mContainer.setOnLongClickListener(null);

        vh.mMedication = medication;
        vh.mDataPoint = mBucket.mAdherenceDataPoints.get(medication.getId());

        String qtyUnitStr = null;
        @ColorInt int textColor = Color.BLACK;
        @ColorRes int color = R.color.adherence_check_scheduled;

        if (mBucket.mType == AdherenceBucket.TYPE_SCHEDULED && vh.mDataPoint != null) {
            final AdherenceDataPoint dp = vh.mDataPoint;
            final boolean isFutureDay = DateUtils.isFutureDay(mBucket.getDateTime());

            vh.mCheckbox.setVisibility(isFutureDay ? View.INVISIBLE : View.VISIBLE);
            vh.mCheckbox.setChecked(dp.isTaken());
            if (!isFutureDay) {
                vh.mCheckbox.setOnCheckedChangeListener(vh);
                if (mShowInfo) {
                    vh.mInfoButton.setOnClickListener(vh);
                }
                if (mAllowSkip && !dp.mAsDirected) {
                    vh.mContainer.setOnLongClickListener(vh);
                }
            }
            vh.mInfoButton.setVisibility(mShowInfo && dp.isTaken() && !isFutureDay ? View.VISIBLE : View.INVISIBLE);

            if (!dp.mAsDirected) {
                vh.mAsDirectedLabel.setVisibility(View.GONE);
                if (mBucket.isMissedTime()) {
                    textColor = dp.isTakenOrSkipped() ? Color.BLACK : CareDroidTheme.getInstance().getColorReport();
                    color = R.color.adherence_check_scheduled_missed;
                }
            } else {
                vh.mAsDirectedLabel.setVisibility(View.VISIBLE);
            }

            if (dp.isTaken() && !TextUtils.isEmpty(dp.mQuantity)) {
                final String quantity = dp.getQuantity();
                String unitStr = "";
                if (!TextUtils.isEmpty(dp.mUnit)) {
                    final int pluralsId = resources.getIdentifier(dp.mUnit, "plurals", context.getPackageName());
                    if (pluralsId != 0) {
                        unitStr = resources.getQuantityString(pluralsId, Math.round(Float.valueOf(quantity) + 0.49f)).toLowerCase();
                    } else {
                        unitStr = dp.mUnit;
                    }
                }
                qtyUnitStr = context.getString(R.string.list_item_adherence_med_took_quantity, quantity, unitStr);
            }
        } else {
            // As needed: the box acts as a button, always shown unticked
            vh.mAsDirectedLabel.setVisibility(View.GONE);
            vh.mCheckbox.setVisibility(View.VISIBLE);
            vh.mCheckbox.setChecked(false);
            vh.mCheckbox.setOnCheckedChangeListener(vh);
            vh.mInfoButton.setVisibility(View.INVISIBLE);
            color = R.color.adherence_check_as_directed;
        }

        CompoundButtonCompat.setButtonTintList(vh.mCheckbox, ResourcesCompat.getColorStateList(resources, color, context.getTheme()));

        vh.mMedicationName.setTextColor(textColor);
        vh.mMedicationName.setText(medication.getName());

        final List<String> parameters = new ArrayList<>();
        if (!TextUtils.isEmpty(medication.getDosage())) {
            parameters.add(medication.getDosage());
        }
        if (!TextUtils.isEmpty(medication.getFrequency())) {
            parameters.add(medication.getFrequency());
        }
        if (!TextUtils.isEmpty(qtyUnitStr)) {
            parameters.add(qtyUnitStr);
        }
        if (parameters.isEmpty()) {
            vh.mCaption.setVisibility(View.GONE);
        } else {
            vh.mCaption.setVisibility(View.VISIBLE);
            vh.mCaption.setText(StringExt.join(parameters.iterator(), resources.getString(R.string.list_item_adherence_med_dot_separator)));
        }
        return convertView;
    }

    public class ViewHolder implements View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {

        public final View mContainer;
        public final CheckBox mCheckbox;
        public final TextView mMedicationName;
        public final TextView mCaption;
        public final ImageButton mInfoButton;
        public final View mAsDirectedLabel;
        public Medication mMedication;
        public AdherenceDataPoint mDataPoint;

        public ViewHolder(View view) {
            mContainer = view.findViewById(R.id.adherence_med_details_container);
            mCheckbox = (CheckBox) view.findViewById(R.id.adherence_med_checkbox);
            mMedicationName = (TextView) view.findViewById(R.id.adherence_med_name);
            mCaption = (TextView) view.findViewById(R.id.adherence_med_caption);
            mInfoButton = (ImageButton) view.findViewById(R.id.adherence_med_info);
            mAsDirectedLabel = view.findViewById(R.id.adherence_meds_as_directed_label_container);
        }

        @Override
        public void onClick(View view) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            mListener.onScheduledInfoClicked(mBucket, mDataPoint, mMedication);
        }

        @Override
        public boolean onLongClick(View view) {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            mListener.onSkipClicked(new AdherenceBucketAction.SkipBucketAction(mBucket, mDataPoint, mMedication));
            return true;
        }

        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
            if (mBucket.mType == AdherenceBucket.TYPE_SCHEDULED && mDataPoint != null) {
                mInfoButton.setVisibility(mShowInfo && isChecked ? View.VISIBLE : View.INVISIBLE);
                if (mDataPoint.mAsDirected) {
                    mListener.onAsDirectedCheckedChanged(
                            new AdherenceBucketAction.AsDirectedChangedBucketAction(mBucket, mDataPoint, mMedication, isChecked));
                } else {
                    mListener.onScheduledCheckedChanged(
                            new AdherenceBucketAction.ScheduleChangedBucketAction(mBucket, mDataPoint, mMedication, isChecked));
                }
            } else if (isChecked) {
                // As needed: untick at once (that second call does nothing), a new dose is
                // recorded each time
                checkBox.setChecked(false);
                mListener.onAsDirectedCheckedChanged(
                        new AdherenceBucketAction.AsDirectedChangedBucketAction(mBucket, null, mMedication, true));
            }
        }
    }
}
