/*
 * Edit screen for a Contact draft that hands all field work to a ContactController created from
 * each inflated view. Its overrides of the base edit hooks move data both ways:
 * restoreFieldsFromDraft copies the draft into the fields, and prepareDraftFromFields copies the
 * fields back. isDraftValid requires a name, and prepareDraftForCommit stamps the timestamps. For
 * a new contact an import button opens a contact picker scoped to the same person. Place-detail
 * events fill the address fields only when their token matches the request made by the first
 * address line.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.careapp.utils.DateUtils;

import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.events.sync.PlaceDetailsEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.squareup.otto.Subscribe;

public abstract class BaseContactEditFragment extends BaseEditFragment<Contact>
{
    public static final String TAG = BaseContactEditFragment.class.getSimpleName();
    /**
     * Passed as the picker target in onImportContactClicked.
     */
    public static final String TAG_CONTACT = Authorities.createTokenConst(TAG, "import.contact");

    // ============================================================================================
    // ATTRIBUTES
    // ============================================================================================

    public ContactController mController;

    // ============================================================================================
    // EDITFRAGMENT
    // ============================================================================================

    @Subscribe
    public void onAddressDetailsRetrieved(final PlaceDetailsEvent pEvent)
    {
        if (pEvent.mResult != null)
        {
            if (mController != null)
            {
                // Only the answer to this controller's own places request fills the address;
                // results for other lookups are ignored.
                if (mController.mAddressInfoAddressLine1.getPlacesRequestToken() == pEvent.mToken)
                {
                    mController.populateAddressFields(pEvent.mResult.getResult());
                }
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater pInflater, final ViewGroup pContainer, final Bundle pSavedInstanceState)
    {
        final View lView = super.onCreateView(pInflater, pContainer, pSavedInstanceState);
        // A new controller is built for every view creation, so it always refers to the current
        // view; onDestroyView unbinds it.
        mController = new ContactController(lView);
        return lView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (mController != null)
        {
            mController.unbind();
        }
    }

    @Override
    public void onDraftLoaded()
    {
        // Importing is offered only when creating a contact; when editing an existing one the
        // button keeps its layout visibility.
        if (mIsNewEntity)
        {
            mController.mImportBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isDraftValid()
    {
        final boolean lIsValid = mController.hasNameEntered();
        if (!lIsValid)
        {
            CareDroidToast.makeText(getActivity(), R.string.module_contact_edit_write_something, CareDroidToast.Style.ALERT).show();
        }
        return lIsValid;
    }

    @Override
    public void prepareDraftForCommit()
    {
        final String lDate = DateUtils.getTimeNowUTCStr();

        // createdAt is set only on the first commit, so later edits keep the original creation
        // time. updatedAt is refreshed on every commit; for a new contact both get the same value.
        final boolean lIsCreatedAtEmpty = TextUtils.isEmpty(mDraft.getCreatedAt());
        if (lIsCreatedAtEmpty)
        {
            mDraft.setCreatedAt(lDate);
        }
        mDraft.setUpdatedAt(lDate);
        // Every committed contact is stored as non-synthetic, even one that was synthetic before
        // this edit.
        mDraft.setIsSynthetic(false);
    }

    @Override
    public void prepareDraftFromFields()
    {
        // Fields are read only when ensureView succeeds and a draft exists; otherwise the draft is
        // left unchanged.
        if (ensureView())
        {
            if (mDraft != null)
            {
                mController.fillContactDraftFromFields(mDraft);
            }
        }
    }

    @Override
    public void restoreFieldsFromDraft()
    {
        if (ensureView())
        {
            mController.refreshContactFields(mDraft);
        }
    }

    // ============================================================================================
    // CALLBACK
    // ============================================================================================

    @OnClick
    public void onImportContactClicked()
    {
        final ResourcePicker.Builder lPickerParams = ResourcePicker.Builder.create(Resource.Type.CONTACT, ResourcePicker.PickerType.CONTACT_BY_NAME);

        // The picker request is tied to the person id from this fragment's URI and targets
        // "contacts", with TAG_CONTACT as the target.
        mCallback.onModuleActionAsked(ModuleUri
                .performActionPicker(lPickerParams.withTarget(TAG_CONTACT))
                .forPerson(ModuleUri.getPersonId(getUri()))
                .on("contacts")
                .build());
    }

    // ============================================================================================
    // ABSTRACT
    // ============================================================================================

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_module_contact_edit;
    }

    @Override
    public Contact getEmptyDraft()
    {
        return Contact.create();
    }
}
