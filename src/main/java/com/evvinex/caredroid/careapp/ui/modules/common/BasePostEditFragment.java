package com.evvinex.caredroid.careapp.ui.modules.common;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;

import butterknife.BindView;
import butterknife.OnClick;

/**
 * Edit screen of a post (an inbox conversation with its first message): the author's avatar and
 * name, a subject, a body and a send button that saves the draft like the save button does.
 */
public abstract class BasePostEditFragment<T extends BaseCachedModel> extends BaseEditFragment<T> {

    @BindView(R.id.module_base_post_edit_avatar)
    public AvatarCircleView mAvatarView;

    @BindView(R.id.module_base_post_edit_name)
    public TextView mNameView;

    @BindView(R.id.module_base_post_edit_send)
    public ImageView mSendView;

    @BindView(R.id.module_base_post_edit_subject)
    public ClearEditText mPostSubjectTxtView;

    @BindView(R.id.module_base_post_edit_body)
    public ClearEditText mPostBodyTxtView;

    @BindView(R.id.module_base_post_edit_selected_photo_container)
    public LinearLayout mPhotosContainer;

    /**
     * Tag the subclass is known under.
     */
    public abstract String getFragmentTag();

    /**
     * Binds the header (avatar, name) and hints once the draft and both persons are known.
     */
    public abstract void onRefreshViewAsked(T draft);

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_base_post_edit;
    }

    @OnClick(R.id.module_base_post_edit_send)
    public void onSendClickAsked() {
        saveDraft();
    }

    /**
     * The fields start empty for a new post; only the header is refreshed from the draft.
     */
    @Override
    public void restoreFieldsFromDraft() {
        onRefreshViewAsked(mDraft);
    }
}
