/*
 * Fills the view, color, drawable and string fields of a CommunityPostItem.ViewHolder from one
 * inflated post row, and releases the view fields again. The constructor looks up each child of
 * the row by id with Utils.findRequiredViewAsType and casts it to the field's widget type, then
 * resolves colors with ContextCompat and drawables and strings from the row's Context. The
 * holder's bindView reads all of these fields, so the constructor must finish before any bind.
 * unbind may run only once: it drops the holder reference first and then nulls only the view
 * fields.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.ui.view.CheckBoxGroup;
import com.evvinex.caredroid.careapp.ui.view.PillButton;
import com.evvinex.caredroid.careapp.ui.view.PollResultViewGroup;
import com.evvinex.caredroid.careapp.ui.view.QuiltedImagesLayout;

/**
 * Implements Unbinder so the owner can drop the holder's view references; the binding keeps the
 * holder in target until unbind runs.
 */
public final class CommunityPostItem$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind treats null as "already cleared" and throws.
   */
  public CommunityPostItem.ViewHolder target;

  /**
   * The view must be the row root that holds every id below; findRequiredViewAsType throws an
   * IllegalStateException if an id is missing or the found view is not of the requested class, and
   * the quoted field name in its description appears in that message.
   */
  public CommunityPostItem$ViewHolder_ViewBinding(CommunityPostItem.ViewHolder target, View view) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(view, R.id.list_item_community_post_title, "field 'title'", TextView.class);
    target.body = Utils.findRequiredViewAsType(view, R.id.list_item_community_post_body, "field 'body'", TextView.class);
    target.avatarLogo = Utils.findRequiredViewAsType(view, R.id.list_item_community_post_avatar_logo, "field 'avatarLogo'", AvatarCircleView.class);
    target.avatarName = Utils.findRequiredViewAsType(view, R.id.list_item_community_post_avatar_name, "field 'avatarName'", TextView.class);
    target.time = Utils.findRequiredViewAsType(view, R.id.list_item_community_post_time, "field 'time'", TextView.class);
    // The field names do not follow the ids here: likeButton gets the clickable container, and
    // likeButtonText gets the view whose id ends in like_button.
    target.likeButton = Utils.findRequiredViewAsType(view, R.id.list_item_community_post_like_button_container, "field 'likeButton'", LinearLayout.class);
    target.likeButtonText = Utils.findRequiredViewAsType(view, R.id.list_item_community_post_like_button, "field 'likeButtonText'", TextView.class);
    target.likeImage = Utils.findRequiredViewAsType(view, R.id.list_item_community_post_like_image, "field 'likeImage'", ImageView.class);
    target.likeCount = Utils.findRequiredViewAsType(view, R.id.list_item_community_post_like_count, "field 'likeCount'", TextView.class);
    target.replyCountContainer = Utils.findRequiredViewAsType(view, R.id.list_item_community_post_reply_count_container, "field 'replyCountContainer'", LinearLayout.class);
    target.container = Utils.findRequiredViewAsType(view, R.id.list_item_community_post_container, "field 'container'", FrameLayout.class);
    target.replyButton = Utils.findRequiredViewAsType(view, R.id.list_item_community_post_reply_button_container, "field 'replyButton'", LinearLayout.class);
    target.replyCount = Utils.findRequiredViewAsType(view, R.id.list_item_community_post_reply_count, "field 'replyCount'", TextView.class);
    target.constraintLayout = Utils.findRequiredViewAsType(view, R.id.list_item_community_post_constraint, "field 'constraintLayout'", ConstraintLayout.class);
    target.actionCodeHideGroup = Utils.findRequiredViewAsType(view, R.id.list_item_community_post_action_code_hide_group, "field 'actionCodeHideGroup'", Group.class);
    target.topicDivider = Utils.findRequiredViewAsType(view, R.id.list_item_community_post_topic_divider, "field 'topicDivider'", Space.class);
    target.likeButtonGroup = Utils.findRequiredViewAsType(view, R.id.list_item_community_post_like_button_group, "field 'likeButtonGroup'", Group.class);
    target.replyButtonGroup = Utils.findRequiredViewAsType(view, R.id.list_item_community_post_reply_button_group, "field 'replyButtonGroup'", Group.class);
    target.replyCounterGroup = Utils.findRequiredViewAsType(view, R.id.list_item_community_post_reply_counter_group, "field 'replyCounterGroup'", Group.class);
    target.pollsContainer = Utils.findRequiredViewAsType(view, R.id.list_item_community_post_polls_container, "field 'pollsContainer'", FrameLayout.class);
    target.imagesLayout = Utils.findRequiredViewAsType(view, R.id.list_item_community_post_images, "field 'imagesLayout'", QuiltedImagesLayout.class);
    // The poll views use community_polls_ ids, not the list_item_community_post_ prefix, but they
    // are found in the same row, so the poll layout must be part of the row's view tree.
    target.pollsVoteNow = Utils.findRequiredViewAsType(view, R.id.community_polls_cta, "field 'pollsVoteNow'", PillButton.class);
    target.pollsTitle = Utils.findRequiredViewAsType(view, R.id.community_polls_title, "field 'pollsTitle'", TextView.class);
    target.pollsInfo = Utils.findRequiredViewAsType(view, R.id.community_polls_info, "field 'pollsInfo'", TextView.class);
    target.pollsCheckboxGroup = Utils.findRequiredViewAsType(view, R.id.community_polls_checkbox_group, "field 'pollsCheckboxGroup'", CheckBoxGroup.class);
    target.pollsRadioGroup = Utils.findRequiredViewAsType(view, R.id.community_polls_radio_group, "field 'pollsRadioGroup'", RadioGroup.class);
    target.pollsResultGroup = Utils.findRequiredViewAsType(view, R.id.community_polls_results_group, "field 'pollsResultGroup'", PollResultViewGroup.class);
    target.cardView = Utils.findRequiredViewAsType(view, R.id.list_item_community_post_cardview, "field 'cardView'", CardView.class);
    target.cardViewHighlight = Utils.findRequiredViewAsType(view, R.id.list_item_community_post_cardview_highlight, "field 'cardViewHighlight'", FrameLayout.class);
    target.replyToUserAvatarLogo = Utils.findRequiredViewAsType(view, R.id.list_item_community_post_reply_to_user_avatar_logo, "field 'replyToUserAvatarLogo'", AvatarCircleView.class);
    target.replyToUserAvatarName = Utils.findRequiredViewAsType(view, R.id.list_item_community_post_reply_to_user_avatar_name, "field 'replyToUserAvatarName'", TextView.class);
    target.replyToUserContainer = Utils.findRequiredViewAsType(view, R.id.list_item_community_post_reply_to_user_container, "field 'replyToUserContainer'", ConstraintLayout.class);

    // Colors are read once from the row's own Context, so each holder keeps the values that were
    // in effect when its row was inflated.
    Context context = view.getContext();
    Resources resources = context.getResources();
    target.colorReport = ContextCompat.getColor(context, R.color.colorReport);
    target.colorPrimary = ContextCompat.getColor(context, R.color.colorPrimary);
    target.backgroundColor = ContextCompat.getColor(context, R.color.background);
    target.colorGrey = ContextCompat.getColor(context, R.color.grey_500);
    target.colorActive = ContextCompat.getColor(context, R.color.cz_text);
    target.colorInactive = ContextCompat.getColor(context, R.color.cz_text_inactive);

    // bindView swaps these two drawables into likeImage: likedDrawable for the unlike state and
    // likeDrawable for the others.
    target.likedDrawable = context.getDrawable(R.drawable.icon_like_on);
    target.likeDrawable = context.getDrawable(R.drawable.icon_like_off);
    // These four texts are fixed; the multiple-choice poll title is not bound here because
    // bindView formats it with the poll's min and max.
    target.thanksForVotingText = resources.getString(R.string.module_community_polls_thanks_for_voting);
    target.pollClosedText = resources.getString(R.string.module_community_polls_closed);
    target.pollResultsTitleText = resources.getString(R.string.module_community_polls_results_title);
    target.pollSingleChoiceTitleText = resources.getString(R.string.module_community_polls_single_choice_title);
  }

  @Override
  public void unbind() {
    // Copies the reference into a local before clearing the field, so the nulling below still
    // reaches the holder.
    CommunityPostItem.ViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    // The field is cleared before the views, so a second unbind call fails at the null check
    // above.
    this.target = null;

    // Only view fields are nulled; the color ints, drawables and strings stay on the holder.
    target.title = null;
    target.body = null;
    target.avatarLogo = null;
    target.avatarName = null;
    target.time = null;
    target.likeButton = null;
    target.likeButtonText = null;
    target.likeImage = null;
    target.likeCount = null;
    target.replyCountContainer = null;
    target.container = null;
    target.replyButton = null;
    target.replyCount = null;
    target.constraintLayout = null;
    target.actionCodeHideGroup = null;
    target.topicDivider = null;
    target.likeButtonGroup = null;
    target.replyButtonGroup = null;
    target.replyCounterGroup = null;
    target.pollsContainer = null;
    target.imagesLayout = null;
    target.pollsVoteNow = null;
    target.pollsTitle = null;
    target.pollsInfo = null;
    target.pollsCheckboxGroup = null;
    target.pollsRadioGroup = null;
    target.pollsResultGroup = null;
    target.cardView = null;
    target.cardViewHighlight = null;
    target.replyToUserAvatarLogo = null;
    target.replyToUserAvatarName = null;
    target.replyToUserContainer = null;
  }
}
