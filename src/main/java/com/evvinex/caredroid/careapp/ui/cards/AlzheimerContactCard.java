/*
 * Shows a contact banner only when the loaded person is an Alzheimer partner. Tapping the banner
 * logs a phone-call analytics event and opens the dialer on a number taken from resources.
 * onCreateView stores the number in mPhoneNumber, and onSegmentPeopleLoaded decides whether the
 * card is attached. The click handler depends on onCreateView having run first.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.utils.IntentUtils;

public class AlzheimerContactCard extends CardFragment {

    @BindView(R.id.card_alzheimers_contact_button)
    Button mCtaText;

    private String mPhoneNumber;

    public static AlzheimerContactCard newInstance(Uri uri) {
        return setupInstance(new AlzheimerContactCard(), uri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The number is read here, during view creation, so it is already set before any banner
        // click can happen.
        mPhoneNumber = getString(R.string.alzheimers_phone_number);
        return view;
    }

    @Override
    public void onSegmentPeopleLoaded(Person person) {
        // Attachment is decided each time the person loads, so the card can appear or disappear
        // when the person changes.
        if (person.isAlzheimerPartner()) {
            attachSelf();
        } else {
            detachSelf();
        }
    }

    @OnClick
    public void onBannerClicked() {
        // Analytics
        Analytics.getInstance().trackEvent(Analytics.Event.builder()
                .event("Phone call")
                .source("Contacts banner")
                .partner("alzheimer")
                .build());

        // Start Dialer App
        Intent intent = IntentUtils.createDialerIntent(mPhoneNumber);
        // The dialer intent only fills in the number, so the user still confirms before any call
        // is placed.
        startActivity(intent);
    }

    @Override
    public int getCardLayout() {
        return R.layout.card_alzheimers_contact_banner;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }
}
