package com.evvinex.caredroid.careapp.ui.modules.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.content.Loader;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.android.support.v4.SwipeRefreshLayout;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;

import java.sql.SQLException;
import java.util.List;

import butterknife.BindView;
import butterknife.OnClick;

/**
 * Viewer of one post (a journal entry, an inbox conversation) with its comments listed below it
 * and an edit box that adds a comment. The post comes from {@link #getPostLoader()} and is shown
 * as the list header built by {@link #newPostView(ViewGroup)}; the comments come from the
 * collection loader ({@link #COMMENTS_LIST_LOADER_ID}); the send button hands the post to
 * {@link #saveDraft(Object)}, which stores the comment under {@link #COMMENT_SAVER_ID}.
 */
public abstract class BasePostCommentsEditFragment<POST, COMMENT> extends BaseProgressCollectionFragment<COMMENT>
        implements BasePostCommentAdapter.ViewCallback<COMMENT>, SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = BasePostCommentsEditFragment.class.getSimpleName();

    public static final int POST_LOADER_ID = Authorities.createLoaderId(TAG, "post.loader.id");
    public static final int COMMENTS_LIST_LOADER_ID = Authorities.createLoaderId(TAG, "comments.list.loader.id");
    public static final int COMMENT_SAVER_ID = Authorities.createLoaderId(TAG, "comment.saver.id");

    @BindView(R.id.module_base_post_comments_edit_toolbar)
    public Toolbar mToolbar;

    @BindView(R.id.module_base_post_comments_edit_swipe_refresh)
    public SwipeRefreshLayoutExt mSwipeRefreshLayout;

    @BindView(R.id.module_base_post_comments_edit_list)
    public ListView mPostCommentsList;

    @BindView(R.id.module_base_post_comments_edit_comment)
    public ClearEditText mPostCommentEdit;

    public final ListViewScrollableContainer mScrollableContainer = new ListViewScrollableContainer();

    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    public LayoutInflater mInflater;

    /**
     * The post, once its loader delivered it; null before and when it is gone.
     */
    public POST mPost;

    /**
     * Header view of the list holding the post; null when {@link #newPostView(ViewGroup)} builds none.
     */
    public View mPostView;

    /**
     * The person of the uri and the signed-in person, from the uri segments.
     */
    public Person mPersonSelected;
    public Person mPersonYou;

    public abstract String getFragmentTag();

    public abstract Loader getPostLoader();

    public abstract View newPostView(ViewGroup parent);

    public abstract View bindPostView(View view, POST post);

    public abstract boolean saveDraft(POST post) throws SQLException;

    public abstract void onDeletePostAsked();

    /**
     * The post from the post loader's result: the first row of its list, or null.
     */
    @SuppressWarnings("unchecked")
    public POST getPost(LoaderResult result) {
        final List<POST> posts = (result != null) ? (List<POST>) result.mRaw : null;
        return (posts != null && !posts.isEmpty()) ? posts.get(0) : null;
    }

    public void setCallback(ModuleCallback callback) {
        mCallback = (callback != null) ? callback : ModuleCallback.Fallback.INSTANCE;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_base_post_comments_edit;
    }

    @Override
    public int getLoaderId() {
        return COMMENTS_LIST_LOADER_ID;
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mScrollableContainer;
    }

    @Override
    public AdapterExt<List<COMMENT>> getAdapter() {
        return new BasePostCommentAdapter<COMMENT>(getActivity(), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getParentFragment() instanceof ModuleCallback) {
            setCallback((ModuleCallback) getParentFragment());
        }
        setWaitForLoadCollectionForPersonId(ModuleUri.getPersonId(getUri()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        final View layout = super.onCreateView(inflater, container, savedInstanceState);

        mScrollableContainer.setScrollableView(mPostCommentsList);
        mPostView = newPostView(mPostCommentsList);
        if (mPostView != null) {
            mPostCommentsList.addHeaderView(mPostView, null, false);
        }

        mToolbar.inflateMenu(R.menu.toolbar_viewer);
        mToolbar.getMenu().findItem(R.id.menu_edit).setVisible(false);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_delete) {
                    onDeletePostAsked();
                    return true;
                }
                return false;
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(this);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getLoaderManager().initLoader(POST_LOADER_ID, null, this);
    }

    @Override
    public void onDestroyView() {
        getLoaderManager().destroyLoader(POST_LOADER_ID);
        super.onDestroyView();
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        return (id == POST_LOADER_ID) ? getPostLoader() : super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult result) {
        if (loader.getId() == POST_LOADER_ID) {
            mPost = getPost(result);
            if (mPost != null && ensureView()) {
                bindPostView(mPostView, mPost);
            }
        } else {
            super.onLoadFinished(loader, result);
        }
    }

    @Override
    public void onSegmentPeopleLoaded(Person person) {
        super.onSegmentPeopleLoaded(person);
        mPersonSelected = person;
    }

    @Override
    public void onSegmentUserLoaded(Person person) {
        super.onSegmentUserLoaded(person);
        mPersonYou = person;
    }

    /**
     * The uri's people (selected person and session user) are loaded for the post and its comments.
     */
    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    /**
     * Comment rows are drawn for the session user, so the comments load once the uri's people are known.
     */
    @Override
    public boolean shouldLoaderAutoStart() {
        return false;
    }

    @Override
    public void onSegmentsLoaded() {
        super.onSegmentsLoaded();
        getLoaderManager().initLoader(getLoaderId(), getLoaderArgs(), this);
    }

    /**
     * Send button: the subclass validates and stores the comment of the edit box.
     */
    @OnClick(R.id.module_base_post_comments_edit_send)
    public void onSendClickAsked() {
        try {
            saveDraft(mPost);
        } catch (SQLException e) {
            CareDroidToast.showText(getActivity(), R.string.error_something_went_wrong, CareDroidToast.Style.ALERT);
        }
    }

    /**
     * Pull to refresh syncs this module's content type for the uri's person.
     */
    @Override
    public void onRefresh() {
        UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()), getContentType());
    }

    /**
     * A sync of the module for a person: the refresh spinner follows it, and the comments reload
     * once it is over.
     */
    public void onSyncModuleChanged(long localId, @NonNull CareDroidException result, int progress) {
        if (ensureView() && localId == ModuleUri.getPersonId(getUri())) {
            mSwipeRefreshLayout.setRefreshing(CareDroidException.isSuccess(result) && progress < 100);
        }
        onSyncCollectionChange(localId, result, progress);
    }

    /**
     * Scrolls the list to its last row, the newest comment.
     */
    public void scrollToLastEntry() {
        if (ensureView() && mPostCommentsList.getCount() > 0) {
            mPostCommentsList.setSelection(mPostCommentsList.getCount() - 1);
        }
    }
}
