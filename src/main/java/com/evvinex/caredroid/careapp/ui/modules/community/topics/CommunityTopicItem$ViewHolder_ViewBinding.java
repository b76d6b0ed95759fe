/*
 * Attaches a community topic row's view holder to its layout. The constructor looks up each
 * required child view by id, stores it on the holder, and resolves the grey color from the view's
 * context. unbind releases the view references once, and a second call fails.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.ui.view.QuiltedImagesLayout;

public final class CommunityTopicItem$ViewHolder_ViewBinding implements Unbinder {
    public CommunityTopicItem.ViewHolder target;

    public CommunityTopicItem$ViewHolder_ViewBinding(CommunityTopicItem.ViewHolder target, View view) {
        this.target = target;
        // findRequiredViewAsType throws if the id is missing from the layout or the view has
        // another type, and the quoted field name appears in that error.
        target.title = Utils.findRequiredViewAsType(view, R.id.list_item_community_topic_title, "field 'title'", TextView.class);
        target.avatarLogo = Utils.findRequiredViewAsType(view, R.id.list_item_community_topic_avatar_logo, "field 'avatarLogo'", AvatarCircleView.class);
        target.avatarName = Utils.findRequiredViewAsType(view, R.id.list_item_community_topic_avatar_name, "field 'avatarName'", TextView.class);
        target.excerpt = Utils.findRequiredViewAsType(view, R.id.list_item_community_topic_excerpt, "field 'excerpt'", TextView.class);
        target.time = Utils.findRequiredViewAsType(view, R.id.list_item_community_topic_time, "field 'time'", TextView.class);
        target.likeCount = Utils.findRequiredViewAsType(view, R.id.list_item_community_topic_like_count, "field 'likeCount'", TextView.class);
        target.replyCount = Utils.findRequiredViewAsType(view, R.id.list_item_community_topic_reply_count, "field 'replyCount'", TextView.class);
        target.postedIn = Utils.findRequiredViewAsType(view, R.id.list_item_community_topic_posted_in, "field 'postedIn'", TextView.class);
        target.postedInContainer = Utils.findRequiredViewAsType(view, R.id.list_item_community_topic_posted_in_container, "field 'postedInContainer'", LinearLayout.class);
        target.replyButton = Utils.findRequiredViewAsType(view, R.id.list_item_community_topic_reply_button_container, "field 'replyButton'", LinearLayout.class);
        target.imagesLayout = Utils.findRequiredViewAsType(view, R.id.list_item_community_topic_images, "field 'imagesLayout'", QuiltedImagesLayout.class);

        // Set here, during binding, so the holder's init can tint its admin badge with this color
        // right after binding returns; before binding the field is still 0.
        target.colorGrey = ContextCompat.getColor(view.getContext(), R.color.grey_500);
    }

    @Override
    public void unbind() {
        // The target is copied to a local and the field cleared first, so a repeated unbind hits
        // the null check and throws instead of running again.
        CommunityTopicItem.ViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Only the view fields are cleared; colorGrey is a primitive and keeps its value.
        target.title = null;
        target.avatarLogo = null;
        target.avatarName = null;
        target.excerpt = null;
        target.time = null;
        target.likeCount = null;
        target.replyCount = null;
        target.postedIn = null;
        target.postedInContainer = null;
        target.replyButton = null;
        target.imagesLayout = null;
    }
}
