package com.evvinex.caredroid.careapp.ui.modules.orders;

import android.content.Intent;
import android.net.Uri;
import androidx.fragment.app.Fragment;
import android.view.View;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.pods.wizardpager.ui.WizardPageListener;

class BaseOrderFragment$2 implements View.OnClickListener {

    private BaseOrderFragment fragment;

    BaseOrderFragment$2(BaseOrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // On the review position Next finishes the flow; new patients are also sent to the
        // configured phone number.
        if (fragment.mPager.getCurrentItem() == fragment.mCurrentPageSequence.size()) {
            // Exit is requested before the dial intent is started.
            fragment.onExitAsked(null);

            if (fragment.mIsNewPatient) {
                fragment.trackPageAnalyticsAction("Done", "Confirm pharmacy order phone call");
                final Intent intent = IntentUtils.createDialerIntent(Uri.parse(fragment.getString(R.string.module_order_refill_complete_phone_uri)));
                fragment.startActivity(intent);
            }
        } else {
            // After review has been seen, Next returns straight to the last position instead of
            // stepping forward.
            if (fragment.mEditingAfterReview) {
                fragment.mPager.setCurrentItem(fragment.mPagerAdapter.getCount() - 1);
            } else {
                final Fragment current = fragment.mPagerAdapter.getCurrentItem();
                if (current != null && current instanceof WizardPageListener) {
                    // The page gets first chance at the tap; only when it returns false does the
                    // host run its default move.
                    boolean handled = ((WizardPageListener) current).onNextButtonClicked();
                    if (!handled) {
                        fragment.onNextButtonClicked();
                    }
                } else {
                    fragment.onNextButtonClicked();
                }
            }
        }
    }

}
