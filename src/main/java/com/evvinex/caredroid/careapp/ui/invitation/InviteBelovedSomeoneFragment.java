/*
 * Asks for the name of the person to care for and hands that name to the host through
 * Callback.onWelcomeCareNewGetStartedAsked. newInstance stores the self-care flag in the
 * arguments. onCreateView reads the flag to switch the name field's hint and connects the
 * get-started button to onClick. handleContinueButton checks the name: an empty one shows an alert
 * toast and nothing is sent. Without setCallback, the Fallback only logs.
 */
package com.evvinex.caredroid.careapp.ui.invitation;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

public class InviteBelovedSomeoneFragment extends BaseFragment
		implements View.OnClickListener {

	public static final String TAG = InviteBelovedSomeoneFragment.class.getSimpleName();

	/**
	 * Argument key for the boolean set by newInstance. onCreateView reads the arguments without a
	 * null check, so the fragment expects to be created through newInstance.
	 */
	public static final String KEY_SELF_CARE = Authorities.createKeyConst(TAG, "selfCare");

	/**
	 * Looked up in each onCreateView and read by handleContinueButton, so it is usable only while
	 * a view exists.
	 */
	public ClearEditText mNameEdit;

	public interface Callback {

		void onWelcomeCareNewGetStartedAsked(String name);

	}

	/**
	 * Starts as the logging Fallback so that a click before setCallback never dereferences null;
	 * setCallback(null) restores it.
	 */
	public Callback mCallback = Fallback.INSTANCE;

	public static final class Fallback implements Callback {

		public static final Callback INSTANCE = new Fallback();

		@Override
		public void onWelcomeCareNewGetStartedAsked(String name) {
			Log.w(TAG, "Fallback: onWelcomeCareNewGetStartedAsked()");
		}
	}

	public static InviteBelovedSomeoneFragment newInstance(boolean fromSelfCare) {
		InviteBelovedSomeoneFragment result = new InviteBelovedSomeoneFragment();
		Bundle args = new Bundle();
		args.putBoolean(KEY_SELF_CARE, fromSelfCare);
		result.setArguments(args);
		return result;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_invite_someone;
	}

	@Override
	public void onClick(View v) {
		// Only the get-started button is registered with this listener; any other id falls through
		// to the no-op default.
		switch (v.getId()) {
		case R.id.invite_beloved_someone_get_started_bton:
			handleContinueButton();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retains the fragment instance, including mCallback, across configuration changes;
		// mNameEdit is looked up again in each new view.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		mNameEdit = (ClearEditText) view.findViewById(R.id.invite_beloved_someone_name_edit);

		// Use the self care hint when asked.
		Bundle args = getArguments();
		boolean hasSelfCare = args.getBoolean(KEY_SELF_CARE);
		if (hasSelfCare) {
			mNameEdit.setHint(R.string.welcome_page_sign_name_edit_hint);
		}

		final View obtainInvitation = view.findViewById(R.id.invite_beloved_someone_get_started_bton);
		obtainInvitation.setOnClickListener(this);

		return view;
	}

	public void setCallback(Callback callback) {
		mCallback = callback == null ? Fallback.INSTANCE : callback;
	}

	//#############################################################################################
	// Private methods
	//#############################################################################################

	private void handleContinueButton() {
		// Example: an empty trimmed name skips the keyboard close and the callback, and only the
		// alert toast appears.
		String name = mNameEdit.getTrimmedText();
		if (!TextUtils.isEmpty(name)) {
			ViewUtils.closeKeyboardWithDelay(getBaseActivity(), 300);
			mCallback.onWelcomeCareNewGetStartedAsked(name);
		} else {
			CareDroidToast.showText(getActivity(), R.string.welcome_take_care_new_name_missing, CareDroidToast.Style.ALERT);
		}
	}
}
