/*
 * Renders a person's uploads as list rows and supplies the queries that load uploads. getView
 * reuses a row's ViewHolder from its keyed tag, chooses whether the description or the filename
 * heads the row, and stores an UploadItemArgs in the info button's tag. onClick reads that tag
 * back and, for an unlocked upload, asks the module callback to open the viewer for it. The
 * callback is held weakly, so clicks are dropped once it is gone. prepareUploadQuery serves the
 * single-upload viewer and prepareUploadsQuery lists one person's uploads; both leave out rows
 * flagged deleted.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseArrayAdapter;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.j256.ormlite.stmt.PreparedQuery;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

/**
 * Adapter containing uploads items
 */
public class UploadsAdapter extends BaseArrayAdapter implements View.OnClickListener {

    /*------------------------------------------------------------*
     * Fields
     *------------------------------------------------------------*/

    public WeakReference<ModuleCallback> mCallback;

    /*------------------------------------------------------------*
     * Constructor
     *------------------------------------------------------------*/

    public UploadsAdapter(Context context, ModuleCallback callback) {
        super(context);
        // Held weakly so the adapter does not keep the callback alive; onClick checks get() for
        // null.
        mCallback = new WeakReference<ModuleCallback>(callback);
    }

    /*------------------------------------------------------------*
     * Inherited
     *------------------------------------------------------------*/

    @Override
    public View getView(Object data, View view, ViewGroup parent) {
        final Upload upload = (Upload) data;
        final ViewHolder viewHolder;
        if (view != null) {
            // Recycled rows carry their holder under the list_item_holder key, so a holder is
            // created and bound only when a row is first inflated.
            viewHolder = (ViewHolder) view.getTag(R.id.list_item_holder);
        } else {
            view = inflate(R.layout.list_item_upload);
            viewHolder = new ViewHolder(view);
            view.setTag(R.id.list_item_holder, viewHolder);
        }

        // Updates fields
        String desc = upload.getBody();
        if (TextUtils.isEmpty(desc)) {
            desc = mContext.getString(R.string.module_upload_list_item_no_description);
        }
        final String filename = upload.getUploadFileName();
        final String lowCaseFilename = filename.toLowerCase();
        // The filename heads the row only when there is no body and the lower-cased name ends in
        // neither .jpg nor .png. For example, report.pdf with no body shows report.pdf over the
        // no-description text, while Photo.PNG with no body shows the no-description text over
        // Photo.PNG.
        if (TextUtils.isEmpty(upload.getBody()) && !lowCaseFilename.endsWith(".jpg") && !lowCaseFilename.endsWith(".png")) {
            viewHolder.mHeading.setText(filename);
            viewHolder.mBody.setText(desc);
        } else {
            viewHolder.mHeading.setText(desc);
            viewHolder.mBody.setText(filename);
        }

        // Updates the info button
        viewHolder.mRoot.setOnClickListener(this);
        viewHolder.mInfoBtn.setOnClickListener(this);
        // Kept unfocusable so the button does not take focus from the list row.
        viewHolder.mInfoBtn.setFocusable(false);
        // A locked upload shows the lock icon with the button disabled, and onClick also ignores
        // locked uploads.
        if (upload.isLocked()) {
            viewHolder.mInfoBtn.setImageResource(R.drawable.ic_item_locked);
            viewHolder.mInfoBtn.setEnabled(false);
        } else {
            viewHolder.mInfoBtn.setImageResource(R.drawable.ic_item_info);
            viewHolder.mInfoBtn.setEnabled(true);
        }
        // Each bind replaces the button's tag with the current upload, so a recycled row opens the
        // item it now shows.
        UploadItemArgs.setTag(viewHolder.mInfoBtn, view, upload);

        // Process item status
        updateStatus(viewHolder.mStatus, upload);

        return view;
    }

    @Override
    public void onClick(View view) {
        // Only a view whose plain tag holds UploadItemArgs leads anywhere, and getView sets that
        // tag on the info button.
        final UploadItemArgs itemArgs = UploadItemArgs.getTag(view);
        if (itemArgs != null && itemArgs.getUpload() != null) {
            final Upload upload = itemArgs.getUpload();
            if (!upload.isLocked() && mCallback.get() != null) {
                // The viewer URI names the person, the files section and the upload's local id.
                final Uri uri = ModuleUri.performActionViewer()
                        .forPerson(upload.getPersonLocalId())
                        .on("files")
                        .withId(upload.getLocalId())
                        .build();

                mCallback.get().onModuleActionAsked(uri);
            }
        }
    }

    /**
     * Prepares an upload query
     *
     * @param uploadId the target upload instance
     */
    public static PreparedQuery<Upload> prepareUploadQuery(long uploadId) {
        // Matches the upload by _id and skips rows flagged deleted. A SQLException while preparing
        // is rethrown unchecked.
        try {
            return Content
                    .get()
                    .getBaseDao(Upload.class)
                    .queryBuilder()
                    .where()
                    .eq("_id", uploadId)
                    .and()
                    .eq("is_deleted", false)
                    .prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Prepares a query to list a person's uploads
     *
     * @param personId the target person
     */
    public static PreparedQuery<Upload> prepareUploadsQuery(long personId) {
        try {
            // Orders by newest update first, since false in orderBy means descending, and keeps
            // only this person's rows that are not flagged deleted.
            return Content
                    .get()
                    .getBaseDao(Upload.class)
                    .queryBuilder()
                    .orderBy("updated_at", false)
                    .where()
                    .eq("person_local_id", personId)
                    .and()
                    .eq("is_deleted", false)
                    .prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public static class ViewHolder {

        @BindView(R.id.list_item_upload_heading)
        public TextView mHeading;

        @BindView(R.id.list_item_upload_body)
        public TextView mBody;

        @BindView(R.id.list_item_upload_info_root)
        public FrameLayout mRoot;

        @BindView(R.id.list_item_upload_info_button)
        public ImageButton mInfoBtn;

        @BindView(R.id.list_item_upload_status)
        public View mStatus;

        /**
         * ButterKnife.bind fills the annotated fields through
         * UploadsAdapter$ViewHolder_ViewBinding.
         */
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public static class UploadItemArgs {

        public final Upload mUpload;

        /**
         * Held weakly, so getItemView returns null once the row view has been collected.
         */
        public final WeakReference<View> mItemView;

        public UploadItemArgs(View itemView, Upload upload) {
            mUpload = upload;
            mItemView = new WeakReference<View>(itemView);
        }

        public static UploadItemArgs getTag(View view) {
            return (UploadItemArgs) view.getTag();
        }

        public static void setTag(View view, View itemView, Upload upload) {
            view.setTag(new UploadItemArgs(itemView, upload));
        }

        public View getItemView() {
            return mItemView.get();
        }

        public Upload getUpload() {
            return mUpload;
        }
    }
}
