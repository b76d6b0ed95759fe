/*
 * Binds CommunityProfileFragment to a profile screen layout holding a toolbar, avatar, username,
 * like and post counts, a summary container and a list. The constructor assigns these views by id,
 * forwards clicks on the avatar container to onAvatarClicked, and copies two strings from the
 * source view's resources into the fragment. unbind clears the view fields and the avatar
 * container's listener, and throws if it is called a second time.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.profile;

import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;

/**
 * <p>
 * {@link CommunityProfileFragment} {@link Unbinder}
 */
public final class CommunityProfileFragment_ViewBinding implements Unbinder {
    // Members
    public CommunityProfileFragment target;
    /**
     * This is the only reference to the avatar container, which is bound only for its click, so
     * unbind needs it to remove the listener.
     */
    public View view7f0a049e;

    //CHECKSTYLE:OFF
    public CommunityProfileFragment_ViewBinding(final CommunityProfileFragment target, View source) {
        this.target = target;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.module_community_profile_toolbar, "field 'toolbar'", Toolbar.class);
        target.avatar = Utils.findRequiredViewAsType(source, R.id.module_community_profile_avatar, "field 'avatar'", AvatarCircleView.class);
        target.username = Utils.findRequiredViewAsType(source, R.id.module_community_profile_username, "field 'username'", TextView.class);
        target.likes = Utils.findRequiredViewAsType(source, R.id.module_community_profile_user_likes, "field 'likes'", TextView.class);
        target.posts = Utils.findRequiredViewAsType(source, R.id.module_community_profile_user_posts, "field 'posts'", TextView.class);
        target.summaryContainer = Utils.findRequiredViewAsType(source, R.id.module_community_profile_summary_container, "field 'summaryContainer'", LinearLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.module_community_profile_recyclerview, "field 'recyclerView'", RecyclerView.class);
        // The avatar container is a separate view from the avatar bound above. A tap anywhere in
        // it reaches onAvatarClicked through a debouncing listener that ignores a quick repeat
        // tap.
        view7f0a049e = Utils.findRequiredView(source, R.id.module_community_profile_avatar_container, "method 'onAvatarClicked'");
        view7f0a049e.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View hidden_source) {
                target.onAvatarClicked();
            }
        });
        // Resources
        final Resources resources = source.getContext().getResources();
        // Resources is fetched once and reused for both strings. The values are plain Strings, so
        // unbind leaves noInternetText and processingText set.
        target.noInternetText = resources.getString(R.string.error_check_internet);
        target.processingText = resources.getString(R.string.picker_processing);
    }

    @Override
    public void unbind() {
        CommunityProfileFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling target first means a repeated unbind throws at the check above instead of
        // reaching the listener removal below.
        this.target = null;
        target.toolbar = null;
        target.avatar = null;
        target.username = null;
        target.likes = null;
        target.posts = null;
        target.summaryContainer = null;
        target.recyclerView = null;
        // Detaching the listener removes the view's reference to the anonymous listener and the
        // fragment it captured before the stored view is dropped.
        view7f0a049e.setOnClickListener(null);
        view7f0a049e = null;
    }
}
