/*
 * Binds CommunityTopicsEditFragment to a topic editing layout with avatar, name text, title and
 * body inputs, toolbar, root and image preview views. The constructor assigns each view by id from
 * source and wires the voice button to onVoiceRecognitionClickAsked and the add-image button to
 * onAddImageClicked. Those two button views are stored so unbind can detach their listeners after
 * clearing the fragment's fields. unbind throws if the binding was already cleared.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.ui.view.PreviewImagesLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * <p>
 * {@link CommunityTopicsEditFragment} {@link Unbinder}
 */
public final class CommunityTopicsEditFragment_ViewBinding implements Unbinder {
    // Members
    public CommunityTopicsEditFragment target;
    /**
     * Kept only so unbind can detach listeners: view7f0a04b6 for the voice button and view7f0a04af
     * for the add-image button.
     */
    public View view7f0a04b6;
    public View view7f0a04af;

    //CHECKSTYLE:OFF
    public CommunityTopicsEditFragment_ViewBinding(final CommunityTopicsEditFragment target, View source) {
        this.target = target;
        target.avatar = Utils.findRequiredViewAsType(source, R.id.module_community_topic_edit_avatar, "field 'avatar'", AvatarCircleView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.module_community_topic_edit_name, "field 'name'", TextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.module_community_topic_edit_title, "field 'title'", EditText.class);
        target.body = Utils.findRequiredViewAsType(source, R.id.module_community_topic_edit_body, "field 'body'", EditText.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.module_community_topic_edit_toolbar, "field 'toolbar'", Toolbar.class);
        target.root = Utils.findRequiredViewAsType(source, R.id.module_community_topic_edit_top_root, "field 'root'", LinearLayout.class);
        target.previewImagesLayout = Utils.findRequiredViewAsType(source, R.id.module_community_topic_edit_images, "field 'previewImagesLayout'", PreviewImagesLayout.class);
        // The view is looked up once for two uses. castView turns it into the voiceFab field and
        // throws if it is not a FloatingActionButton, and the same view then receives the click
        // listener.
        view7f0a04b6 = Utils.findRequiredView(source, R.id.module_community_topic_edit_voice_fab, "field 'voiceFab' and method 'onVoiceRecognitionClickAsked'");
        target.voiceFab = Utils.castView(view7f0a04b6, R.id.module_community_topic_edit_voice_fab, "field 'voiceFab'", FloatingActionButton.class);
        // The debouncing listener ignores a tap that follows another too closely, so one double
        // tap does not call onVoiceRecognitionClickAsked twice.
        view7f0a04b6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View hidden_source) {
                target.onVoiceRecognitionClickAsked();
            }
        });
        // This button has no fragment field and is bound only for its click. Unlike the post
        // editor binding, no resource string is loaded afterwards.
        view7f0a04af = Utils.findRequiredView(source, R.id.module_community_topic_edit_fab, "method 'onAddImageClicked'");
        view7f0a04af.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View hidden_source) {
                target.onAddImageClicked();
            }
        });
    }

    @Override
    public void unbind() {
        CommunityTopicsEditFragment target = this.target;
        // A null target means unbind already ran. Without this check, the listener removal below
        // would be called on view fields that were already set to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.avatar = null;
        target.name = null;
        target.title = null;
        target.body = null;
        target.toolbar = null;
        target.root = null;
        target.previewImagesLayout = null;
        target.voiceFab = null;
        // Removing the listener ends the view's reference to the anonymous listener and, through
        // it, to the fragment.
        view7f0a04b6.setOnClickListener(null);
        view7f0a04b6 = null;
        view7f0a04af.setOnClickListener(null);
        view7f0a04af = null;
    }
}
