/*
 * Binds CommunityProfileCardFragment to a profile card layout showing an avatar, username, like,
 * post and notification counts, and two clickable containers. The constructor finds each view by
 * id in source, assigns it to the fragment, and routes clicks on the profile and join containers
 * to onProfileClicked and onJoinClicked. unbind reverses this by clearing the fragment's fields,
 * removing both listeners and dropping the stored container views. A second call to unbind throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.ui.view.CardViewExt;

/**
 * <p>
 * {@link CommunityProfileCardFragment} {@link Unbinder}
 */
public final class CommunityProfileCardFragment_ViewBinding implements Unbinder {
    // Members
    public CommunityProfileCardFragment target;
    /**
     * Kept so unbind can detach the profile container's listener; view7f0a048a does the same for
     * the join container.
     */
    public View view7f0a04a0;
    public View view7f0a048a;

    public CommunityProfileCardFragment_ViewBinding(final CommunityProfileCardFragment target, View source) {
        this.target = target;
        target.avatar = Utils.findRequiredViewAsType(source, R.id.module_community_avatar, "field 'avatar'", AvatarCircleView.class);
        target.username = Utils.findRequiredViewAsType(source, R.id.module_community_username, "field 'username'", TextView.class);
        target.likes = Utils.findRequiredViewAsType(source, R.id.module_community_user_likes, "field 'likes'", TextView.class);
        target.posts = Utils.findRequiredViewAsType(source, R.id.module_community_user_posts, "field 'posts'", TextView.class);
        target.notifications = Utils.findRequiredViewAsType(source, R.id.module_community_user_notifications, "field 'notifications'", TextView.class);
        target.notificationsIcon = Utils.findRequiredViewAsType(source, R.id.module_community_user_notifications_icon, "field 'notificationsIcon'", ImageView.class);
        target.notificationsRedDot = Utils.findRequiredViewAsType(source, R.id.module_community_user_notifications_red_dot, "field 'notificationsRedDot'", ImageView.class);
        // The container is looked up untyped first because it feeds both a field and a click
        // listener. castView then checks that it is a CardViewExt and throws if it is not.
        view7f0a04a0 = Utils.findRequiredView(source, R.id.module_community_profile_container, "field 'profileContainer' and method 'onProfileClicked'");
        target.profileContainer = Utils.castView(view7f0a04a0, R.id.module_community_profile_container, "field 'profileContainer'", CardViewExt.class);
        // Clicks go through a debouncing listener, so a rapid second tap is ignored instead of
        // calling onProfileClicked twice.
        view7f0a04a0.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View hidden_source) {
                target.onProfileClicked();
            }
        });
        // This follows the same pattern as the profile container, with debounced clicks forwarded
        // to onJoinClicked.
        view7f0a048a = Utils.findRequiredView(source, R.id.module_community_join_container, "field 'joinContainer' and method 'onJoinClicked'");
        target.joinContainer = Utils.castView(view7f0a048a, R.id.module_community_join_container, "field 'joinContainer'", CardViewExt.class);
        view7f0a048a.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View hidden_source) {
                target.onJoinClicked();
            }
        });
        // This is a plain required lookup, so a missing summary container id throws here just as
        // it would for the other views.
        target.summaryContainer = Utils.findRequiredViewAsType(source, R.id.module_community_summary_container, "field 'summaryContainer'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        CommunityProfileCardFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared first so that any repeated unbind fails the check above instead of
        // working on a fragment whose fields are already null.
        this.target = null;
        target.avatar = null;
        target.username = null;
        target.likes = null;
        target.posts = null;
        target.notifications = null;
        target.notificationsIcon = null;
        target.notificationsRedDot = null;
        target.profileContainer = null;
        target.joinContainer = null;
        target.summaryContainer = null;
        // These stored references still point at the container views after the fragment's fields
        // are nulled above, which is what lets the listeners be removed here.
        view7f0a04a0.setOnClickListener(null);
        view7f0a04a0 = null;
        view7f0a048a.setOnClickListener(null);
        view7f0a048a = null;
    }
}
