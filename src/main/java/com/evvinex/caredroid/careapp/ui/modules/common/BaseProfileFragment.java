/*
 * Shows a contact's details, and optionally dossier details, in labelled sections that are shown
 * or hidden depending on their content, and lets the user replace the contact's avatar. A tap on
 * the avatar root asks the module callback to open an image picker tagged with mPictureLoaderTag.
 * The matching ResourcePickerEvent stores the cropped file path in mPictureUrl and requests the
 * contact by mCurrentContactId. The RestoreContentEvent for that request applies the new avatar
 * and stores the contact, and the StoreContentEvent for that store calls the subclass hook
 * onContactAvatarChanged. mCurrentContactId and mPictureUrl survive recreation through the saved
 * instance state, and initView must run before any of the update methods.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceMediaImage;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.contacts.ContactsAdapter;
import com.evvinex.caredroid.careapp.ui.modules.journals.JournalsAdapter;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.io.File;

public abstract class BaseProfileFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = BaseProfileFragment.class.getSimpleName();
    /**
     * Both keys are derived from TAG, and onSaveInstanceState and onCreateView use the same keys,
     * so the contact id and picture path round-trip through the Bundle.
     */
    public static final String KEY_CURRENT_CONTACT_ID = Authorities.createKeyConst(TAG, "currentContactId");
    public static final String KEY_PICTURE_URL = Authorities.createKeyConst(TAG, "pictureUrl");
    public LinearLayout mRootContent;
    public ScrollView mRootScrollContent;

    public View mBottomViewPadding;
    public View mRootContentViewer;

    public View mContactSection;
    public View mDossierSection;
    public AvatarCircleView mAvatarView;
    public TextView mNameTxt;
    public TextView mFullNameTxt;
    public TextView mCompanyTxt;

    public View mDescriptionSection;
    public TextView mDescriptionTxt;

    public View mEmailHomeSection;
    public View mEmailWorkSection;
    public TextView mEmailHomeTxt;
    public TextView mEmailWorkTxt;

    public View mPhoneCellSection;
    public View mPhomeHomeSection;
    public View mPhomeWorkSection;
    public View mPhoneFaxSection;
    public TextView mPhoneCellTxt;
    public TextView mPhoneHomeTxt;
    public TextView mPhoneWorkTxt;
    public TextView mPhoneFaxTxt;

    public View mAddressSection;
    public TextView mAddressTxt;

    public View mWebsiteSection;
    public TextView mWebsiteTxt;

    public View mRemarksSection;
    public TextView mRemarksTxt;

    public TextView mBirthDateTxt;
    public View mBirthDateSection;

    public TextView mSsnTxt;
    public View mSsnSection;

    public View mFaithReligionSection;
    public TextView mFaithReligionTxt;
    public View mAvatarRoot;
    public ImageView mAvatarCamera;
    /**
     * Path of the last cropped image that exists on disk; it is set in onResourcePickerEvent and
     * copied onto the contact in onRestoreEvent, so it must survive between those two events.
     */
    public String mPictureUrl;
    /**
     * Picker events whose target does not match this tag are ignored, so it must be set through
     * setPictureLoaderTag before the avatar picker is used.
     */
    public String mPictureLoaderTag;
    /**
     * Starts as the Fallback instance, and setCallback replaces null with it, so callers of
     * mCallback never need a null check.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    public View mBloodTypeSection;
    public TextView mBloodTypeTxt;
    public View mConditionSection;
    public TextView mConditionTxt;
    public View mAllergiesSection;
    public TextView mAllergiesTxt;

    /**
     * Local id of the displayed contact, set by updateContactInfos and 0 on a fresh start; the
     * avatar update queries the contact by this id.
     */
    public long mCurrentContactId;

    /**
     * With text "x" the section is shown with "x"; with empty text and forceVisible true it is
     * shown blank; with empty text and forceVisible false it is hidden. The text is cleared
     * whenever the value is empty, so no stale value remains.
     */
    private void handleSection(View sectionRoot, TextView textView, String text, boolean forceVisible) {
        if (TextUtils.isEmpty(text) && forceVisible) {
            textView.setText(null);
            sectionRoot.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(text)) {
            sectionRoot.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setText(null);
            sectionRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Every update method writes into the views found here, so this must run on the inflated
     * layout first; each cast expects the view type used in the layout.
     */
    public void initView(View rootView) {
        mRootContent = (LinearLayout) rootView.findViewById(R.id.module_contact_viewer_root);
        mRootScrollContent = (ScrollView) rootView.findViewById(R.id.module_contact_viewer_content);
        mBottomViewPadding = rootView.findViewById(R.id.module_contact_viewer_bottom_padding);
        mRootContentViewer = rootView.findViewById(R.id.module_contact_viewer_content_root);

        mContactSection = rootView.findViewById(R.id.module_contact_viewer_contact_root);
        mDossierSection = rootView.findViewById(R.id.module_contact_viewer_dossier_root);
        mAvatarRoot = rootView.findViewById(R.id.module_contact_viewer_avatar_root);
        mAvatarView = (AvatarCircleView) rootView.findViewById(R.id.module_contact_viewer_avatar);
        mAvatarCamera = (ImageView) rootView.findViewById(R.id.module_contact_viewer_avatar_camera);
        mNameTxt = (TextView) rootView.findViewById(R.id.module_contact_viewer_name);
        mFullNameTxt = (TextView) rootView.findViewById(R.id.module_contact_viewer_full_name);
        mCompanyTxt = (TextView) rootView.findViewById(R.id.module_contact_viewer_company);

        mDescriptionSection = rootView.findViewById(R.id.module_contact_viewer_contact_description_section);
        mDescriptionTxt = (TextView) rootView.findViewById(R.id.module_contact_viewer_contact_description_value);

        mEmailHomeSection = rootView.findViewById(R.id.module_contact_viewer_email_home_section);
        mEmailHomeTxt = (TextView) rootView.findViewById(R.id.module_contact_viewer_email_home_value);
        mEmailWorkSection = rootView.findViewById(R.id.module_contact_viewer_email_work_section);
        mEmailWorkTxt = (TextView) rootView.findViewById(R.id.module_contact_viewer_email_work_value);

        mPhoneCellSection = rootView.findViewById(R.id.module_contact_viewer_phone_cell_section);
        mPhoneCellTxt = (TextView) rootView.findViewById(R.id.module_contact_viewer_phone_cell_value);
        mPhomeHomeSection = rootView.findViewById(R.id.module_contact_viewer_phone_home_section);
        mPhoneHomeTxt = (TextView) rootView.findViewById(R.id.module_contact_viewer_phone_home_value);
        mPhomeWorkSection = rootView.findViewById(R.id.module_contact_viewer_phone_work_section);
        mPhoneWorkTxt = (TextView) rootView.findViewById(R.id.module_contact_viewer_phone_work_value);
        mPhoneFaxSection = rootView.findViewById(R.id.module_contact_viewer_phone_fax_section);
        mPhoneFaxTxt = (TextView) rootView.findViewById(R.id.module_contact_viewer_phone_fax_value);

        mAddressSection = rootView.findViewById(R.id.module_contact_viewer_address_section);
        mAddressTxt = (TextView) rootView.findViewById(R.id.module_contact_viewer_phone_address_value);

        mWebsiteSection = rootView.findViewById(R.id.module_contact_viewer_website_section);
        mWebsiteTxt = (TextView) rootView.findViewById(R.id.module_contact_viewer_website_value);

        mRemarksSection = rootView.findViewById(R.id.module_contact_viewer_remarks_section);
        mRemarksTxt = (TextView) rootView.findViewById(R.id.module_contact_viewer_remarks_value);

        mBirthDateTxt = (TextView) rootView.findViewById(R.id.module_contact_viewer_birth_date_value);
        mBirthDateSection = rootView.findViewById(R.id.module_contact_viewer_birth_date_section);

        mSsnTxt = (TextView) rootView.findViewById(R.id.module_contact_viewer_ssn_value);
        mSsnSection = rootView.findViewById(R.id.module_contact_viewer_ssn_section);
        mBloodTypeTxt = (TextView) rootView.findViewById(R.id.module_contact_viewer_blood_type_value);
        mBloodTypeSection = rootView.findViewById(R.id.module_contact_viewer_blood_type_section);

        mAllergiesTxt = (TextView) rootView.findViewById(R.id.module_contact_viewer_allergies_value);
        mAllergiesSection = rootView.findViewById(R.id.module_contact_viewer_allergies_section);

        mConditionTxt = (TextView) rootView.findViewById(R.id.module_contact_viewer_condition_value);
        mConditionSection = rootView.findViewById(R.id.module_contact_viewer_condition_section);

        mFaithReligionTxt = (TextView) rootView.findViewById(R.id.module_contact_viewer_faith_religion_value);
        mFaithReligionSection = rootView.findViewById(R.id.module_contact_viewer_faith_religion_section);

        // Adding listeners
        mAvatarRoot.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the avatar root is registered with this listener in initView, so any other id is
        // ignored.
        final int id = v.getId();
        if (id == R.id.module_contact_viewer_avatar_root) {
            onHandleAvatarPicker();
        }
    }

    private void onHandleAvatarPicker() {
        // When network edition is not allowed, no picker opens and an info toast is shown instead.
        if (UiUtils.allowNetworkEdition()) {
            // Requests one image from the camera or the gallery, cropped, and tagged with
            // mPictureLoaderTag so the reply can be matched in onResourcePickerEvent.
            mCallback.onModuleActionAsked(ModuleUri.performActionPicker(
                    ResourcePicker.Builder.create(Resource.Type.IMAGE, ResourcePicker.PickerType.IMAGE_CAMERA_OR_GALLERY)
                            .withTarget(mPictureLoaderTag)
                            .cropImage())
                        .forEveryone()
                        .build());
        } else {
            CareDroidToast.showText(getBaseActivity(), R.string.offline_content_edition_start, CareDroidToast.Style.INFO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh start resets the contact id to 0 and the picture path to null; a recreation
        // reads back the values written in onSaveInstanceState.
        if (null == savedInstanceState) {
            mCurrentContactId = 0;
            mPictureUrl = null;
        } else {
            mCurrentContactId = savedInstanceState.getLong(KEY_CURRENT_CONTACT_ID);
            mPictureUrl = savedInstanceState.getString(KEY_PICTURE_URL);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Subscribe
    @SuppressWarnings("unused") // Otto
    public void onResourcePickerEvent(ResourcePickerEvent event) {
        // Every fragment subscribed to the bus receives each picker event, so events for another
        // target stop here.
        if (!event.matchTarget(mPictureLoaderTag)) {
            return;
        }

        if (event.mCancelled) {
            hideProgressDialog();
        } else {
            if (event.isProcessing()) {
                // The progress dialog opens only on a processing event whose mProcessing is 0;
                // other processing events leave it as it is.
                if (event.mProcessing == 0) {
                    showProgressDialog(false, getString(R.string.picker_processing));
                }
            } else {
                if (event.mProcessed) {
                    hideProgressDialog();
                    switch (event.getType()) {
                        case IMAGE:
                            try {
                                final ResourceMediaImage resourceMediaImage = (ResourceMediaImage) event.mResult;
                                // Needs a non-null result, a non-empty cropped path and an
                                // existing file; if any of these is missing, nothing changes
                                // beyond the closed dialog.
                                if (null != resourceMediaImage && !TextUtils.isEmpty(resourceMediaImage.getFileCroppedImage())) {
                                    final File file = new File(resourceMediaImage.getFileCroppedImage());
                                    if (file.exists()) {
                                        mPictureUrl = file.toString();

                                        // Loads the contact by mCurrentContactId under the
                                        // subclass loader id instead of editing it here; the
                                        // loaded contact comes back through onRestoreEvent.
                                        final QueryBuilder<Contact, Long> builderContactQb = content()
                                                .getBaseDao(Contact.class)
                                                .queryBuilder();
                                        builderContactQb.where().idEq(mCurrentContactId);

                                        content().edit().restore(getContactAvatarLoaderId(), Contact.class, builderContactQb, null);
                                    }
                                }
                            } catch (Exception exception) {
                                CareDroidBugReport.report(exception);
                            }
                            break;

                        default:
                            break;
                    }
                } else {
                    // An event that is neither cancelled, processing, processed nor failed does
                    // nothing.
                    if (event.mFailed) {
                        CareDroidToast.showText(getActivity(), event.getErrorMessage(getBaseActivity()), CareDroidToast.Style.ALERT, 0);
                        hideProgressDialog();
                    }
                }
            }
        }
    }

    @Subscribe
    @SuppressWarnings("unused") // Otto
    public void onRestoreEvent(RestoreContentEvent event) {
        // Only the restore requested by the avatar picker is handled, and only when its result is
        // a success with non-null content.
        if (event.mLoaderId == getContactAvatarLoaderId()) {
            if (CareAppException.isSuccess(event.mResult)) {
                if (null != event.mContent) {
                    final Contact contact = (Contact) event.mContent;
                    // Applies the picked path, marks the avatar as changed, refreshes the avatar
                    // view and journals, then stores the contact under the saver id so
                    // onStoreEvent can react.
                    contact.setAvatarMedium(mPictureUrl);
                    contact.setAvatarHasChanged(true);

                    mAvatarView.load(contact.getAvatarMedium(), contact.getPersonLocalId());
                    JournalsAdapter.notifyJournalsChanges();

                    content().edit().store(getContactAvatarSaverId(), Contact.class, contact);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong(KEY_CURRENT_CONTACT_ID, mCurrentContactId);
        outState.putString(KEY_PICTURE_URL, mPictureUrl);
        super.onSaveInstanceState(outState);
    }

    @Subscribe
    @SuppressWarnings("unused") // Otto
    public void onStoreEvent(StoreContentEvent event) {
        final String message = "onStoreEvent(): event=" + event;

        // Only the store started in onRestoreEvent triggers the subclass hook.
        if (event.mLoaderId == getContactAvatarSaverId()) {
            onContactAvatarChanged();
        }
    }

    public void setCallback(ModuleCallback callback) {
        this.mCallback = (null == callback) ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    public void setNoAvatarResId(int noAvatarResId) {
    }

    public void setPictureLoaderTag(final String pictureLoaderTag) {
        this.mPictureLoaderTag = pictureLoaderTag;
    }

    public void updateContactInfos(Contact mContact) {
        // Passes true, so sections with empty values stay visible with blank text.
        updateContactInfos(mContact, true);
    }

    public void updateDossierInfos(Dossier dossier) {
        // The dossier fields are written directly without handleSection, so their sections keep
        // their current visibility; dossier must not be null.
        mBirthDateTxt.setText(Formatter.CZFormatter.getInstance().formatDate(dossier.getBirthDateStr()));
        mSsnTxt.setText(dossier.getSsn());
        mBloodTypeTxt.setText(dossier.getBloodType());
        mAllergiesTxt.setText(dossier.getAllergies());
        mConditionTxt.setText(dossier.getConditions());
        mFaithReligionTxt.setText(dossier.getFaith());
    }

    public void updateContactInfos(Contact contact, boolean setEverything) {
        // Recorded first, so a later avatar pick queries this contact.
        mCurrentContactId = contact.getLocalId();
        mAvatarView.load(contact.getAvatarMedium(), contact.getPersonLocalId());
        ContactsAdapter.handleNames(mNameTxt, mFullNameTxt, mCompanyTxt,
                contact.getCalledBy(), contact.getFullName(), contact.getCompanyName());

        // With setEverything false, each empty field hides its section; with true, it shows a
        // blank section.
        handleSection(mAddressSection, mAddressTxt, contact.getFormattedAddress(), setEverything);
        handleSection(mWebsiteSection, mWebsiteTxt, contact.getWebsite(), setEverything);
        handleSection(mRemarksSection, mRemarksTxt, contact.getRemarks(), setEverything);
        handleSection(mDescriptionSection, mDescriptionTxt, contact.getDescription(), setEverything);

        handleSection(mEmailHomeSection, mEmailHomeTxt, contact.getEmailAddressHome(), setEverything);
        handleSection(mEmailWorkSection, mEmailWorkTxt, contact.getEmailAddressWork(), setEverything);
        handleSection(mPhoneCellSection, mPhoneCellTxt, contact.getPhoneNumberCell(), setEverything);
        handleSection(mPhomeHomeSection, mPhoneHomeTxt, contact.getPhoneNumberHome(), setEverything);
        handleSection(mPhomeWorkSection, mPhoneWorkTxt, contact.getPhoneNumberWork(), setEverything);
        handleSection(mPhoneFaxSection, mPhoneFaxTxt, contact.getPhoneNumberFax(), setEverything);
    }

    /**
     * Tags the contact restore made after an image pick; only restore events with this id are
     * handled.
     */
    public abstract int getContactAvatarLoaderId();

    /**
     * Tags the contact store made in onRestoreEvent; only store events with this id reach
     * onContactAvatarChanged.
     */
    public abstract int getContactAvatarSaverId();

    /**
     * Called once the contact with its new avatar has been stored.
     */
    public abstract void onContactAvatarChanged();
}
