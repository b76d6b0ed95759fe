/*
 * Edit screen for a contact, built on the shared contact edit fragment. After segments load, it
 * loads the draft only once both mPersonYou and mPersonSelected are set. A contact chosen through
 * the resource picker is mapped into the draft and the fields are refreshed from it. Before commit
 * the selected person's local id is written to the draft, and the import button shows only for a
 * new, not yet imported contact.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceContact;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseContactEditFragment;
import com.squareup.otto.Subscribe;

public class ContactEditFragment extends BaseContactEditFragment {

    public static final String TAG = ContactEditFragment.class.getSimpleName();

    /**
     * Once set by a picker import, this stays true and keeps the import button hidden on later
     * field restores.
     */
    public boolean mContactImported = false;

    public static ContactEditFragment newInstance(Uri uri) {
        final ContactEditFragment fragment = new ContactEditFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(arguments);
        // The instance is retained across configuration changes, so fields such as
        // mContactImported survive rotation.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void addAdditionalEventProperties(Analytics.Properties properties) {
        super.addAdditionalEventProperties(properties);
        // Adds the draft's partner and prepopulated content tag to the properties the base class
        // builds.
        properties.partner(mDraft.getPartner())
                  .contentTag(mDraft.getPrepopulatedContentTag());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, group, savedInstanceState);
        // Set after super.onCreateView, which is where mController becomes usable for this call.
        mController.setAnalyticsModuleType("Contact");
        return view;
    }

    @Subscribe
    public void onResourcePickerEvent(final ResourcePickerEvent event) {
        // Events aimed at other targets and cancelled picks are ignored before any state changes.
        if (!event.matchTarget(TAG_CONTACT)) {
            return;
        } else if (event.mCancelled) {
            return;
        }
        if (event.mProcessed) {
            // Only the enum constant at ordinal 2 is handled, and the match depends on the enum's
            // declaration order. Other processed types do nothing.
            switch (event.getType().ordinal()) {
                case 2:
                    mContactImported = true;
                    // The import flag is set before restoreFieldsFromDraft, which reads it to hide
                    // the import button.
                    ResourceContact.map((ResourceContact) event.mResult, mDraft);
                    restoreFieldsFromDraft();
                    break;
            }
        } else if (event.mFailed) {
            // A failed pick only shows an alert toast and leaves the draft untouched.
            CareDroidToast.showText(getActivity(), event.getErrorMessage(getActivity()), CareDroidToast.Style.ALERT, 0);
        }
    }

    @Override
    public void onSegmentsLoaded() {
        checkShouldLoadDraft();
    }

    private void checkShouldLoadDraft() {
        // Either person may still be missing when segments load, and then no draft is loaded yet.
        if (mPersonYou != null && mPersonSelected != null) {
            loadDraft();
        }
    }

    @Override
    public void prepareDraftForCommit() {
        super.prepareDraftForCommit();
        // mPersonSelected must be non-null at commit, or this line throws.
        mDraft.setPersonLocalId(mPersonSelected.getLocalId());
    }

    @Override
    public void restoreFieldsFromDraft() {
        super.restoreFieldsFromDraft();
        if (ensureView() && mDraft != null) {
            // Example: a new entity with nothing imported shows the button, and after an import or
            // for an existing contact it is GONE.
            mController.mImportBtn.setVisibility(mIsNewEntity && !mContactImported ? View.VISIBLE : View.GONE);
        }
    }
}
