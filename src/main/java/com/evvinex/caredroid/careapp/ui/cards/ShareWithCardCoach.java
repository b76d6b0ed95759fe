/*
 * A share-with empty-state card that differs from its parent only in its layout, the coach helper
 * layout; newInstance routes the Uri through setupInstance.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;

import com.evvinex.caredroid.careapp.medications.R;

public class ShareWithCardCoach extends ShareWithCardEmptyState {
	public static final String TAG = ShareWithCardCoach.class.getSimpleName();

	public static ShareWithCardCoach newInstance(Uri uri) {
		return setupInstance(new ShareWithCardCoach(), uri);
	}

	@Override
	public int getCardLayout() {
		return R.layout.fragment_module_helpers_coach;
	}

}
