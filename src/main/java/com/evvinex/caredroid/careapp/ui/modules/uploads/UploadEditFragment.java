/*
 * Edits an upload draft, which is one picked image plus a trimmed text body, and loads it from the
 * Upload rows flagged is_draft for the selected person. When a draft is loaded while the view
 * exists and has no file path, the fragment opens the resource picker itself. The picker answers
 * through onResourcePickerEvent, which is filtered by TAG. It fills in the file name, path and
 * MIME type, then refreshMediaFields shows the photo and disables the camera button.
 * BaseEditFragment calls the draft hooks to restore fields, read them back, validate and stamp the
 * draft. Cancelling the edit and deleting the media both ask the draft to delete its original
 * file.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.careapp.utils.DateUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceMediaImage;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment;
import com.evvinex.caredroid.careapp.ui.utils.ValidationUtils;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UploadEditFragment extends BaseEditFragment<Upload> {

    // -----------------------------------------------------
    // Variables
    // -----------------------------------------------------

    // Tag
    public static final String TAG = UploadEditFragment.class.getSimpleName();

    // Format for time
    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy_MM_dd_HHmmss");

    // Handler
    public final Handler mHandler = new Handler();

    //// Views

    //@formatter:off
    @BindView(R.id.module_upload_edit_photo_root) public View mPhotoRoot;
    @BindView(R.id.module_upload_edit_photo) public ImageView mPhotoView;
    @BindView(R.id.module_upload_edit) public ClearEditText mEditView;
    @BindView(R.id.module_cancel_save_control_cam_bton) public View mCameraBton;
    /**
     * refreshMediaFields tints this grey while a file is attached and clears the tint otherwise.
     */
    @BindView(R.id.module_cancel_save_control_cam_bton_img) public ImageView mCameraBtonImg;
    //@formatter:on

    // -----------------------------------------------------
    // Instanciation
    // -----------------------------------------------------

    public static UploadEditFragment newInstance(Uri insertUri) {
        UploadEditFragment cdf = new UploadEditFragment();
        Bundle args = new Bundle();
        args.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, insertUri);
        cdf.setArguments(args);
        // setRetainInstance(true) keeps this instance, with its draft and handler, across
        // configuration changes instead of rebuilding it from the arguments.
        cdf.setRetainInstance(true);
        return cdf;
    }

    // -----------------------------------------------------
    // Life cycle
    // -----------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Show the camera button
        mCameraBton.setVisibility(View.VISIBLE);
        return v;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_upload_edit;
    }

    // -----------------------------------------------------
    // Internal
    // -----------------------------------------------------

    /**
     * Update the media fields based on the current draft image local path. Will display a photo view or not and set the media add button state.
     */
    private void refreshMediaFields() {
        // Update view
        final String localPath = mDraft.getUploadLocalFilePath();
        // A null or empty path counts as no media. For example, after onDeleteMediaButtonClicked
        // sets the path to null, the photo root is hidden and the camera button is enabled again.
        final boolean mediaAdded = !TextUtils.isEmpty(localPath);
        if (mediaAdded) {
            // Load pic
            CareDroidPicasso.loadAndFitPicture(getActivity(), localPath, mPhotoView, R.dimen.photo_inline_journal_width, R.dimen.photo_inline_journal_height);
            // Show
            mPhotoRoot.setVisibility(View.VISIBLE);
            // Update camera bton
            mCameraBtonImg.setColorFilter(getResources().getColor(R.color.grey_500));
        } else {
            // Clear pic
            mPhotoRoot.setVisibility(View.GONE);
            // Update camera bton
            mCameraBtonImg.clearColorFilter();
        }
        // Set camera bton state
        mCameraBton.setEnabled(!mediaAdded);
    }

    // -----------------------------------------------------
    // BaseEditFragment Implementation
    // -----------------------------------------------------

    @Override
    public void onDraftLoaded() {
        // Nothing happens without a view. With a view, a draft that has no file path sends the
        // user straight to the picker.
        if (ensureView()) {
            String mediaPath = mDraft.getUploadLocalFilePath();
            if (TextUtils.isEmpty(mediaPath)) {
                // Start the camera
                onHandlePhotoCameraButton();
            }
        }
    }

    @Override
    public void restoreFieldsFromDraft() {
        // Both the view and mDraft are checked, so an early call leaves the fields untouched.
        if (ensureView() && mDraft != null) {
            mEditView.setText(mDraft.getBody());
            refreshMediaFields();
        }
    }

    /**
     * Only the body comes from a field. The file name, path and type are written to the draft
     * directly by the picker and delete handlers.
     */
    @Override
    public void prepareDraftFromFields() {
        // Update draft with fields
        mDraft.setBody(mEditView.getTrimmedText());
    }

    @Override
    public boolean isDraftValid() {
        boolean draftValid = true;
        // The draft is rejected, with an alert toast, when ValidationUtils.isFieldIsValid rejects
        // the local file path. The body is not checked.
        if (!ValidationUtils.isFieldIsValid(mDraft.getUploadLocalFilePath())) {
            CareDroidToast.showText(getActivity(), R.string.module_upload_edit_missing_picture, CareDroidToast.Style.ALERT);
            draftValid = false;
        }
        return (draftValid);
    }

    @Override
    public void prepareDraftForCommit() {
        // One timestamp feeds both fields. On a first commit createdAt equals updatedAt; later
        // commits keep the original createdAt and move only updatedAt.
        final String now = DateUtils.getTimeNowUTCStr();
        // Set draft before commit (if required)
        if (TextUtils.isEmpty(mDraft.getCreatedAt())) {
            mDraft.setCreatedAt(now);
        }
        // The update author comes from mPersonYou, while the owner fields set in getEmptyDraft
        // come from mPersonSelected.
        mDraft.setUpdateAuthorId(mPersonYou.getId());
        mDraft.setUpdatedAt(now);
    }


    /**
     * Cancel edition.
     */
    @Override
    public void cancelEditFragment() {
        // Delete file if any
        mDraft.deleteOriginalFile(getBaseActivity().getApplicationContext());
        // Cancel
        super.cancelEditFragment();
    }

    /**
     * Clears the file, name, path and type together so a later pick starts from an empty media
     * state. The refresh then hides the photo and re-enables the camera button.
     */
    @OnClick(R.id.module_upload_edit_photo_delete_bton)
    public void onDeleteMediaButtonClicked() {
        // Remove possible creation file
        mDraft.deleteOriginalFile(getActivity());
        // Update draft
        mDraft.setUploadLocalFilePath(null);
        mDraft.setUploadFileName(null);
        mDraft.setUploadFileType(null);
        refreshMediaFields();
    }

    /**
     * Opens the picker through the module callback rather than directly. The URI carries TAG as
     * target, the person id from this fragment's URI and the module name files, and results are
     * expected back as a ResourcePickerEvent matched by that TAG.
     */
    @OnClick(R.id.module_cancel_save_control_cam_bton)
    public void onHandlePhotoCameraButton() {
        // Build a picker targeted at this fragment
        final ResourcePicker.Builder builder =
                ResourcePicker.Builder.create(Resource.Type.IMAGE, ResourcePicker.PickerType.IMAGE_CAMERA_OR_GALLERY).withTarget(TAG);
        // Build the picker uri for the files module
        final Uri uri = ModuleUri.performActionPicker(builder).forPerson(ModuleUri.getPersonId(getUri())).on("files").build();
        // Switch to the nav item
        mCallback.onModuleActionAsked(uri);
    }

    @Subscribe
    public void onResourcePickerEvent(ResourcePickerEvent event) {
        // Events for other targets are ignored. The checks below run in the order cancelled,
        // failed, processing, processed, and each of the first three returns, so at most one
        // branch acts per event.
        if (!event.matchTarget(TAG)) {
            return;
        }

        // Check event
        if (event.mCancelled) {
            // If cancelled, just hide the progress bar
            hideProgressDialog();
            return;
        }
        // A failure abandons the whole edit through cancelEditFragment, which also deletes any
        // file already attached to the draft.
        if (event.mFailed) {
            // If failed, hide and cancel the edit
            hideProgressDialog();

            // Cancel the edit fragment
            cancelEditFragment();

            // Toast the user
            CareDroidToast.showText(getActivity(), R.string.resource_picker_failed, CareDroidToast.Style.ALERT);
            return;
        }
        if (event.isProcessing()) {
            // Processing events can arrive for several steps. Only step 0 opens the dialog, and it
            // stays up until a cancelled, failed or processed event hides it.
            if (event.mProcessing == 0) {
                // Only show the progress dialog for step 0
                showProgressDialog(false, getString(R.string.picker_processing));
            }
            return;
        }
        if (event.mProcessed) {
            hideProgressDialog();

            // What the result type
            switch (event.getType()) {
                case IMAGE: {
                    // Get the media
                    final ResourceMediaImage media = (ResourceMediaImage) event.mResult;
                    // A null result or an empty original path leaves the draft unchanged, with the
                    // dialog already hidden.
                    if (media != null && !TextUtils.isEmpty(media.getFilePathOriginal())) {
                        // Update draft
                        mDraft.setUploadFileName(DATE_FORMAT.format(new Date()) + ".jpg");
                        mDraft.setUploadLocalFilePath(media.getFilePathOriginal());
                        mDraft.setUploadFileType("image/jpeg");
                        refreshMediaFields();
                        // Show keyboard
                        mHandler.postDelayed(new Runnable() {
                            // The keyboard is raised 500 ms later through mHandler.
                            @Override
                            public void run() {
                                // This check skips the keyboard if the fragment has lost its view
                                // or binding during the delay.
                                if (getView() != null && mEditView != null) {
                                    ViewUtils.changeKeyboardVisibilityFromWindow(getActivity(), mEditView, true);
                                }
                            }
                        }, 500L);
                    }
                }
                break;
            }
        }
    }

    // -----------------------------------------------------
    // BaseFragment Implementation
    // -----------------------------------------------------

    @Override
    public Upload getEmptyDraft() {
        // A new draft belongs to mPersonSelected by both server id and local id, and is authored
        // by mPersonYou.
        final Upload upload = Upload.create(mPersonSelected.getLocalId());
        upload.setAuthorId(mPersonYou.getId());
        upload.setPersonId(mPersonSelected.getId());
        upload.setPersonLocalId(mPersonSelected.getLocalId());
        return (upload);
    }

    @Override
    public void setupDraftLoader(QueryBuilder<Upload, Long> query) throws SQLException {
        // Only rows with is_draft true for the selected person's local id are loaded, matching the
        // person_local_id that getEmptyDraft sets.
        query.where().eq("is_draft", true).and().eq("person_local_id", mPersonSelected.getLocalId());
    }

}
