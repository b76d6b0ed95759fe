/*
 * Shows a refill button card for the selected person when the medications module settings allow
 * it, and dispatches the configured refill URI when it is tapped. A person load and a completed,
 * successful medications sync both run refreshView, which sets the label and attaches or detaches
 * the card. A tap opens a dialer for tel URIs, logging a phone-call analytics event for
 * pharmacy-partner people, and otherwise forwards the URI as a module action.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationLocalSettings;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.squareup.otto.Subscribe;

import java.util.List;

public class OrderRefillCard extends CardFragment
{
    public static final String   TAG = OrderRefillCard.class.getCanonicalName();

    /**
     * Read from the "medications" module in onCreate and queried per person id for visibility,
     * label and target URI.
     */
    private MedicationLocalSettings mSettings;

    @BindView(R.id.order_refill_button)
    Button     mRefillButton;

    /**
     * Stays null until the segment person loads; until then both refreshView and the click handler
     * do nothing.
     */
    private Person                  mPerson;

    public static OrderRefillCard newInstance(Uri uri)
    {
        return setupInstance(new OrderRefillCard(), uri);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mSettings = (MedicationLocalSettings) ModulesProvider.getInstance().get("medications").getModuleSettings();
    }

    @Override
    public void onSegmentPeopleLoaded(Person person)
    {
        super.onSegmentPeopleLoaded(person);
        mPerson = person;
        refreshView();
    }

    /**
     * Re-evaluates the settings on each call, so a sync that changes them can show or hide the
     * card.
     */
    private void refreshView() {
        if (mPerson != null) {
            String personId = mPerson.getId();
            if (mSettings.showRefillButton(personId)) {
                mRefillButton.setText(mSettings.getMedicationsListButtonLabel(personId));
                attachSelf();
            } else {
                detachSelf();
            }
        }
    }

    @Override
    public int getCardLayout()
    {
        return R.layout.order_refill_card;
    }

    @Override
    public boolean loadModuleUriComponents()
    {
        return true;
    }

    @OnClick(R.id.order_refill_button)
    public void onRequestRefillClick()
    {
        handleActionCiUri();
    }

    @Subscribe
    public void onSyncMedicationsStatusChanged(MedicationsSyncEvent event)
    {
        // Only a sync with progress 100 and a success result refreshes the card; intermediate
        // progress events are ignored.
        if (ensureView() && event != null && event.mProgress == 100 && CareDroidException.isSuccess(event.mResult))
        {
            refreshView();
        }
    }

    /**
     * Branches on the URI scheme; a tel URI is wrapped in a dialer intent, and any other scheme is
     * passed on unchanged as a CI URI action.
     */
    private void handleActionCiUri()
    {
        if (mPerson != null) {
            Uri ciUri = Uri.parse(mSettings.getRefillButtonCiuri(mPerson.getId()));
            if (TextUtils.equals(ciUri.getScheme(), "tel")) {
                if (mPerson.getSettings().isCvsPharmacyPartner()) {
                    Uri origin = getUri();
                    String moduleName = ModuleUri.getEntityName(origin);
                    List<String> actions = ModuleUri.getActions(origin);
                    String screen = "";
                    // The analytics screen is derived from the card's own URI, for example
                    // "Medication list" for a medications URI with a "view" action.
                    if (moduleName.equals("medications")) {
                        if (actions.contains("view")) {
                            screen = "Medication list";
                        } else if (actions.contains("viewer")) {
                            screen = "Med details";
                        }
                    }
                    // Other modules or actions leave the screen empty, so no event is tracked for
                    // them.
                    if (!TextUtils.isEmpty(screen)) {
                        Analytics.builder().event("Phone call").source(screen).partner("cvs").trackEvent();
                    }
                }
                Intent dialerIntent = IntentUtils.createDialerIntent(ciUri);
                mCallback.onModuleActionAsked(ModuleUri.performActionStartActivity(dialerIntent).forPerson(getUri()).build());
            } else {
                // The settings are read again here, so the forwarded string is the same value that
                // was parsed above, not a rebuilt Uri.
                mCallback.onModuleActionAsked(ModuleUri.performActionCiUri(mSettings.getRefillButtonCiuri(mPerson.getId())).forPerson(getUri()).build());
            }
        }
    }
}
