/*
 * Shows a dialog whose message embeds a reminder time as a tappable link, lets the user change
 * that time with a time picker, and reports the final choice through a Callback. newInstance packs
 * the title, message and button string ids plus a starting time into arguments; onCreateDialog
 * reads them back before it inflates and binds the layout. Tapping the time opens a
 * TimePickerDialog as a child fragment, and its onTimeSet updates mRemindMeAtTime and redraws the
 * message. The button hands the current time to the listener and closes the dialog, while
 * cancelling reports a dismissal instead.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.expressrefill.ExpressRefillDialogInteraction;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.pods.datetimepicker.time.RadialPickerLayout;
import com.evvinex.caredroid.pods.datetimepicker.time.TimePickerDialog;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;

import org.joda.time.LocalTime;

/**
 * Dialog fragment that lets the user pick the time at which to be reminded later
 */
public class RemindLaterDialogFragment extends PatchedDialogFragment implements
        SpannableTextView.ClickifyListener, TimePickerDialog.OnTimeSetListener {

    /* Callback */
    public interface Callback {
        /**
         * No-op implementation used whenever no real callback is set, so calls on mListener need
         * no null checks.
         */
        public static final Callback FALLBACK = new Callback() {
            @Override
            public void onRemindMeLaterDoneClickAsked(LocalTime remindMeAtTime) {
                //ignore, no-op
            }

            @Override
            public void onRemindMeLaterDismissed() {
                //ignore, no-op
            }
        };
        void onRemindMeLaterDoneClickAsked(LocalTime remindMeAtTime);
        void onRemindMeLaterDismissed();
    }

    /* Constants */
    public  static final String TAG                          = RemindLaterDialogFragment.class.getCanonicalName();
    /**
     * Means 20:00:00.000. It is built from the current local time with every field overwritten.
     */
    public  static final LocalTime DEFAULT_TIME_8PM          = new LocalTime().withHourOfDay(20).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
    /**
     * Argument and fragment-manager keys, each made by Authorities.createKeyConst from TAG and a
     * name.
     */
    public static final String FRAG_TAG_TIME_PICKER         = Authorities.createKeyConst(TAG, "fragmentTagTimePicker");
    public static final String KEY_TITLE_RES_ID             = Authorities.createKeyConst(TAG, "titleResId");
    public static final String KEY_MESSAGE_RES_ID           = Authorities.createKeyConst(TAG, "messageResId");
    public static final String KEY_CTA_RES_ID               = Authorities.createKeyConst(TAG, "ctaResId");
    public static final String KEY_DEFAULT_REMIND_ME_AT_TIME = Authorities.createKeyConst(TAG, "defaultRemindMeAtTime");
    /**
     * Index passed to onClick for the time link. The time string is the only text that updateTime
     * hands to clickify.
     */
    public static final int LINK_IDX_TIME                   = 0;

    /* Internal widget references */
    @BindView(R.id.dialog_fragment_remind_me_later_title)
    public TextView          mTitleView;
    @BindView(R.id.dialog_fragment_remind_me_later_message)
    public SpannableTextView mMessageView;
    @BindView(R.id.dialog_fragment_remind_me_later_cta)
    public TextView          mCtaView;

    /* Internal data */
    @Nullable
	public TimePickerDialog mTimePickerDialog;
	public Unbinder mUnbinder;
	@NonNull
	public Callback   mListener      = Callback.FALLBACK;
    /**
     * String resource with one format argument, which receives the formatted reminder time.
     */
    @StringRes
    public int mMessageResId;
    /**
     * Current reminder time. It is set from the arguments in onCreateDialog and replaced on each
     * onTimeSet.
     */
    public LocalTime mRemindMeAtTime;

    /* Utils */
    @NonNull
    public static RemindLaterDialogFragment newInstance(@StringRes final int titleResId,
                                                        @StringRes final int messageResId,
                                                        @StringRes final int ctaResId,
                                                        @NonNull final LocalTime remindMeAtTime){
        final RemindLaterDialogFragment fragment = new RemindLaterDialogFragment();

        //Save params
        final Bundle extras = new Bundle();

        extras.putInt(KEY_TITLE_RES_ID, titleResId);
        extras.putInt(KEY_MESSAGE_RES_ID, messageResId);
        extras.putInt(KEY_CTA_RES_ID, ctaResId);
        // LocalTime is stored as a Serializable and cast back in onCreateDialog.
        extras.putSerializable(KEY_DEFAULT_REMIND_ME_AT_TIME, remindMeAtTime);
        fragment.setArguments(extras);

        return fragment;
    }

    private void updateTime() {
        // The same formatted string goes into the message and serves as the link text, so clickify
        // can match it inside the message.
        final String remindMeAtTimeStr = DateUtils.formatHM(mRemindMeAtTime);

		final int highlightColor = CareDroidTheme.getInstance().getPrimaryColor();
		final String message = getString(mMessageResId, remindMeAtTimeStr);
        mMessageView.setText(message);
        // Turns the time substring into a link in the theme's primary colour; taps on it come back
        // to onClick.
        mMessageView.clickify(highlightColor, true, this, remindMeAtTimeStr);
    }

    /* Callbacks */

    @Override
    public void onAttach(final Context context){
        super.onAttach(context);
        if(getParentFragment() instanceof ExpressRefillDialogInteraction){
            setCallback(((Callback) getParentFragment()));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog){
        onCloseCancelDialog();
    }

    @Override
    public void onClick(final View view, final int clickIndex, final String matchingText) {
        switch (clickIndex){
            case LINK_IDX_TIME:

                // Seeds the picker with the current hour and minute and follows the device's
                // 12/24-hour setting.
                mTimePickerDialog = TimePickerDialog.newInstance(this, mRemindMeAtTime.getHourOfDay(), mRemindMeAtTime.getMinuteOfHour(), DateFormat.is24HourFormat(getContext()));
                mTimePickerDialog.show(getChildFragmentManager(), FRAG_TAG_TIME_PICKER);
                break;
            default:
                break;
        }
    }

    /* Button handlers */
    @OnClick
    public void onRemindMeLaterCtaClickAsked() {
        // Reports the current time, then closes the dialog.
        mListener.onRemindMeLaterDoneClickAsked(mRemindMeAtTime);
        dismiss();
    }

    public void onCloseCancelDialog(){
        // A cancelled dialog reaches here through onCancel and reports a dismissal, not a chosen
        // time.
        mListener.onRemindMeLaterDismissed();
        dismiss();
    }

    /* Listeners */


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle extras = getArguments();
        //Retrieve and apply params from extras
        if(extras != null){
            mMessageResId = extras.getInt(KEY_MESSAGE_RES_ID);
            mRemindMeAtTime = (LocalTime) extras.getSerializable(KEY_DEFAULT_REMIND_ME_AT_TIME);
        }
        else{
            // Arguments are required, so a fragment created without newInstance fails here.
            throw new IllegalArgumentException("You must provide the argument for this dialog (see newInstance)");
        }

        final Context context           = getContext();
        final View inflatedLayout       = CareDroidTheme.from(context).inflate(R.layout.dialog_fragment_remind_me_later, null);

        //Bind butterknife
        mUnbinder = ButterKnife.bind(this, inflatedLayout);

        //Apply static bits
        mTitleView.setText(extras.getInt(KEY_TITLE_RES_ID));
        mCtaView.setText(extras.getInt(KEY_CTA_RES_ID));

        //Apply dynamic content
        updateTime();

        final Dialog builtDialog         = new AlertDialog.Builder(context)
                .setView(inflatedLayout)
                .show();

        return builtDialog;
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mTimePickerDialog != null){
			mTimePickerDialog.setOnTimeSetListener(this);
		}
		// Releases the views bound in onCreateDialog.
		mUnbinder.unbind();
	}

    @Override
    public void onTimeSet(final RadialPickerLayout view, final int hourOfDay, final int minute) {
		// Only the hour and minute change; seconds and millis keep their earlier values. Example:
		// 20:00 with 21:30 picked becomes 21:30:00.000.
		mRemindMeAtTime = mRemindMeAtTime.withHourOfDay(hourOfDay).withMinuteOfHour(minute);
		updateTime();
    }

    /* API - Getters / Setters */
    public void setCallback(@Nullable final Callback callback) {
        // A null callback maps to FALLBACK, so mListener stays non-null.
        mListener = callback == null ? Callback.FALLBACK : callback;
    }
}
