/*
 * Edit screen for writing a journal entry about the selected person, built on BaseEditFragment's
 * draft lifecycle. The stored draft is the row flagged is_draft for that person. If there is none,
 * a new entry is created with the signed-in person as author. restoreFieldsFromDraft fills the
 * author avatar, author name, a hint naming the subject, the body and the photo preview. The
 * camera button opens a resource picker targeted at TAG, and its ResourcePickerEvent results put
 * the thumbnail path into the draft. An entry is valid with a body or a photo. A successful save
 * notifies the journals adapter.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.careapp.utils.DateUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceMediaImage;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment;
import com.evvinex.caredroid.careapp.ui.utils.ValidationUtils;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;

import org.json.JSONObject;

public class JournalEditFragment extends BaseEditFragment<Journal> {

    // ==============================================================================================
    // CONSTANTS
    // ==============================================================================================

    public static final String TAG = JournalEditFragment.class.getSimpleName();

    // ==============================================================================================
    // INJECTED
    // ==============================================================================================

    @BindView(R.id.module_journal_edit_avatar)
    public AvatarCircleView mAvatarView;
    @BindView(R.id.module_journal_edit_photo_root)
    public View mPhotoRoot;
    @BindView(R.id.module_journal_edit_photo)
    public ImageView mPhotoView;
    @BindView(R.id.module_journal_edit_name)
    public TextView mNameView;
    @BindView(R.id.module_journal_edit)
    public ClearEditText mEditView;
    @BindView(R.id.module_cancel_save_control_cam_bton_img)
    public ImageView mCamImg;
    @BindView(R.id.module_cancel_save_control_cam_bton)
    public View mCamBton;

    // ==============================================================================================
    // INNER FIELDS
    // ==============================================================================================

    /** Handler to delay show/hide of keyboard */
    public final Handler mHandler = new Handler();

    // ==============================================================================================
    // STATIC
    // ==============================================================================================

    public static JournalEditFragment newInstance(final Uri uri) {
        JournalEditFragment instance = new JournalEditFragment();
        Bundle args = new Bundle();
        // The URI is stored under the base fragment's argument key, where getUri() reads it back.
        args.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
        instance.setArguments(args);
        // The instance is retained across activity recreation, so the draft and the view fields
        // survive rotation.
        instance.setRetainInstance(true);
        return instance;
    }

    // ==============================================================================================
    // METHODS
    // ==============================================================================================

    @OnClick({ R.id.module_journal_edit_photo_delete_bton })
    public void onDeleteButtonClicked() {
        onHandleAttachmentDeleteButton();
    }

    @OnClick({R.id.module_cancel_save_control_cam_bton })
    public void onCameraButtonClicked() {
        onHandlePhotoCameraButton();
    }

    /**
     * The temp file at the full URL is removed before both photo fields are cleared. The refresh
     * then hides the preview and re-enables the camera button.
     */
    private void onHandleAttachmentDeleteButton() {
        // Delete the current temp file.
        mDraft.deleteTempFile(getActivity().getApplicationContext(), mDraft.getPhotoFullUrl());
        mDraft.setPhotoFullUrl(null);
        mDraft.setPhotoInlineUrl(null);
        refreshMediafields();
    }

    private void onHandlePhotoCameraButton() {
        // Hide the keyboard before moving focus.
        ViewUtils.changeKeyboardVisibilityFromWindow(getActivity(), mEditView, false);
        // Focus moves to the camera image only after the keyboard is hidden. The picker request
        // targets TAG, so its result events are accepted by onResourcePickerEvent below.
        mCamImg.requestFocus();

        // Open the image picker.
        mCallback.onModuleActionAsked(ModuleUri.performActionPicker(
                ResourcePicker.Builder.create(Resource.Type.IMAGE, ResourcePicker.PickerType.IMAGE_CAMERA_OR_GALLERY)
                        .generateThumbnail().withTarget(TAG))
                        .forPerson(ModuleUri.getPersonId(getUri()))
                        .on(Config.CIURI_JOURNALS)
                        .build());
    }

    /**
     * The preview and the camera button are driven only by the inline URL. While a photo is set,
     * the camera is disabled and greyed, so an entry holds at most one photo.
     */
    private void refreshMediafields() {

        String photoInlinePath = mDraft.getPhotoInlineUrl();

        if (!TextUtils.isEmpty(photoInlinePath)) {
            // The picture is loaded to fit the journal inline photo width and height dimensions.
            CareDroidPicasso.loadAndFitPicture(getBaseActivity(), photoInlinePath, mPhotoView,
                    R.dimen.photo_inline_journal_width, R.dimen.photo_inline_journal_height);
            mPhotoRoot.setVisibility(View.VISIBLE);
        }
        else {
            mPhotoRoot.setVisibility(View.GONE);
        }

        boolean photoOn = !TextUtils.isEmpty(mDraft.getPhotoInlineUrl());

        mCamBton.setEnabled(!photoOn);
        if (photoOn) {
            mCamImg.setColorFilter(getResources().getColor(R.color.grey_500));
        }
        else {
            mCamImg.clearColorFilter();
        }
    }

    // ==============================================================================================
    // METHODS (Override/Implements)
    // ==============================================================================================

    @Override
    public void cancelEditFragment() {
        // Delete the current temp file.
        mDraft.deleteTempFile(getActivity().getApplicationContext(), mDraft.getPhotoFullUrl());

        // The temp photo file is deleted before the base cancel runs, so a discarded draft leaves
        // no picked file behind.
        super.cancelEditFragment();
    }

    /**
     * Picks the draft row: is_draft must be true and person_local_id must match the selected
     * person's local id.
     */
    @Override
    public void setupDraftLoader(final QueryBuilder<Journal, Long> priQueryBuilder)
            throws SQLException {
        // Query args
        priQueryBuilder.where()
                .eq("is_draft", true)
                .and()
                .eq("person_local_id", mPersonSelected.getLocalId());
    }

    @Override
    public boolean isDraftValid() {

        // Rejects only when both fields are invalid. For example, an empty body with a photo
        // passes, and so does text with no photo.
        if (!ValidationUtils.isFieldIsValid(mDraft.getBody()) && !ValidationUtils.isFieldIsValid(mDraft.getPhotoInlineUrl())) {
            CareDroidToast.showText(getActivity(), R.string.module_journal_edit_write_something, CareDroidToast.Style.ALERT);
            return false;
        }

        return true;
    }

    @Override
    public void logEntityAnalytics() {
        JSONObject json = new JSONObject();
        // The "Photo" property is true when the inline photo URL is non-empty.
        Analytics.put(json, "Photo", Boolean.valueOf(!TextUtils.isEmpty(mDraft.getPhotoInlineUrl())));
        Analytics.getInstance().trackModuleEvent("Item added", "Journal entry", json);
    }

    @Override
    public Journal getEmptyDraft() {
        // The new draft carries both the local id and the server id of the selected person. The
        // author is the signed-in person, and the type is the literal "JournalEntry".
        Journal draft = Journal.create(mPersonSelected.getLocalId(), mPersonSelected.getId());
        draft.setIsDeletable(true);
        draft.setAuthorId(mPersonYou.getId());
        draft.setType("JournalEntry");
        return draft;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_journal_edit;
    }

    @Override
    public void onDraftSaved(boolean success) {

        // The adapter is refreshed only on success, but super.onDraftSaved is called in both
        // cases.
        if (success) {
            JournalsAdapter.notifyJournalsChanges();
        }

        super.onDraftSaved(success);
    }

    @Override
    public void onDraftLoaded() {
        // The keyboard opens 500 ms after loading, and only if the view still exists by then.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Display keyboard
                if (ensureView()) {
                    ViewUtils.changeKeyboardVisibilityFromWindow(getActivity(), mEditView, true);
                }
            }
        }, 500);
    }

    @Override
    public void restoreFieldsFromDraft() {
        // Returns early until the view, both persons and the draft are all present, so every field
        // below can be dereferenced.
        if (!ensureView() || mPersonYou == null || mPersonSelected == null || mDraft == null) {
            return;
        }

        Contact contactYou = mPersonYou.getContact();
        mAvatarView.load(contactYou.getAvatarMedium(), contactYou.getPersonLocalId());

        // The author's display name is resolved against the session person id, not taken directly
        // from the contact.
        String name = Contact.resolveNameFromSession(getActivity(), mPersonYou.getId(), SessionController.getInstance().getPersonId(), contactYou.getBestName());

        mNameView.setText(name);

        // Create the hint.
        String nameSelected = mPersonSelected.getContact().getBestName();
        // When the selected person is the session person, the hint uses the "yourself" string.
        // Otherwise it uses the selected contact's best name.
        String hint = getString(R.string.module_journal_edit_hint, TextUtils.equals(SessionController.getInstance().getPersonId(), mPersonSelected.getId()) ? getString(R.string.yourself) : nameSelected);
        mEditView.setHint(hint);

        mEditView.setText(mDraft.getBody());

        refreshMediafields();
    }

    @Override
    public void prepareDraftForCommit() {
        // The timestamp is set at commit time, as the current UTC string, not when the draft was
        // created.
        mDraft.setTimeStamp(DateUtils.getTimeNowUTCStr());
    }

    @Override
    public void prepareDraftFromFields() {
        // Only the trimmed text is stored, so whitespace-only input becomes empty and fails
        // isDraftValid unless a photo is set.
        mDraft.setBody(mEditView.getTrimmedText());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The camera button is made visible after the base class has built the view.
        mCamBton.setVisibility(View.VISIBLE);
        return rootView;
    }

    // ==============================================================================================
    // METHODS :EVENTS
    // ==============================================================================================

    @Subscribe
    public void onResourcePickerEvent(final ResourcePickerEvent event) {
        // Events aimed at other picker targets are ignored.
        if (!event.matchTarget(TAG)) {
            return;
        }

        if (event.mCancelled) {
            hideProgressDialog();
            return;
        }

        if (event.isProcessing()) {
            // Display loader
            if (event.mProcessing == 0) {
                // The dialog opens only on events whose mProcessing is 0. Other processing events
                // leave it as it is.
                showProgressDialog(false, getString(R.string.picker_processing));
            }
        }
        else if (event.mProcessed) {
            hideProgressDialog();

            // Only results whose type ordinal is 0 are stored. Any other processed result just
            // closes the dialog.
            if (event.getType().ordinal() == 0) {
                final ResourceMediaImage image = (ResourceMediaImage) event.mResult;
                // The thumbnail path is put into both the full and the inline field, so a later
                // delete or cancel removes this same file through deleteTempFile.
                if (image != null && !TextUtils.isEmpty(image.getFileThumbnail())) {
                    // Save file in draft field
                    mDraft.setPhotoFullUrl(image.getFileThumbnail());
                    mDraft.setPhotoInlineUrl(image.getFileThumbnail());
                    refreshMediafields();
                }
            }
        }
        else if (event.mFailed) {
            // Show error
            hideProgressDialog();

            // The picker's error message is shown as an alert toast once the dialog is closed.
            CareDroidToast.showText(getActivity(), event.getErrorMessage(getBaseActivity()), CareDroidToast.Style.ALERT, 0);
        }
    }
}
