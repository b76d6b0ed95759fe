/*
 * Connects a CommunityPostsEditFragment to its post-editing layout. The constructor finds the
 * body, avatar, name, toolbar, root and image preview views by id, wires two buttons to the
 * fragment's click handlers, and loads an error string. The two button views are kept in fields so
 * unbind can detach their listeners; unbind then nulls the fragment's view fields and the stored
 * views. Binding must happen before the fragment reads these fields, and unbind may run only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.posts;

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
 * {@link CommunityPostsEditFragment} {@link Unbinder}
 */
public final class CommunityPostsEditFragment_ViewBinding implements Unbinder {
    // Members
    public CommunityPostsEditFragment target;
    /**
     * Held so unbind can remove the click listener from the voice button; view7f0a0492 plays the
     * same role for the add-image button.
     */
    public View view7f0a0498;
    public View view7f0a0492;

    //CHECKSTYLE:OFF
    public CommunityPostsEditFragment_ViewBinding(final CommunityPostsEditFragment target, View source) {
        this.target = target;
        target.body = Utils.findRequiredViewAsType(source, R.id.module_community_post_edit_body, "field 'body'", EditText.class);
        target.avatar = Utils.findRequiredViewAsType(source, R.id.module_community_post_edit_avatar, "field 'avatar'", AvatarCircleView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.module_community_post_edit_name, "field 'name'", TextView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.module_community_post_edit_toolbar, "field 'toolbar'", Toolbar.class);
        target.root = Utils.findRequiredViewAsType(source, R.id.module_community_post_edit_top_root, "field 'root'", LinearLayout.class);
        target.previewImagesLayout = Utils.findRequiredViewAsType(source, R.id.module_community_post_edit_images, "field 'previewImagesLayout'", PreviewImagesLayout.class);
        // This view serves as both the voiceFab field and a click target, so it is found once,
        // cast for the field, and reused for the listener.
        view7f0a0498 = Utils.findRequiredView(source, R.id.module_community_post_edit_voice_fab, "field 'voiceFab' and method 'onVoiceRecognitionClickAsked'");
        target.voiceFab = Utils.castView(view7f0a0498, R.id.module_community_post_edit_voice_fab, "field 'voiceFab'", FloatingActionButton.class);
        // DebouncingOnClickListener drops a click that arrives right after another, so a fast
        // double tap calls onVoiceRecognitionClickAsked once. The anonymous listener captures
        // target, which is why the constructor parameter is final.
        view7f0a0498.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View hidden_source) {
                target.onVoiceRecognitionClickAsked();
            }
        });
        // The add-image button has no field in the fragment and is bound only for its click, so
        // this stored reference is the only handle unbind has on it.
        view7f0a0492 = Utils.findRequiredView(source, R.id.module_community_post_edit_fab, "method 'onAddImageClicked'");
        view7f0a0492.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View hidden_source) {
                target.onAddImageClicked();
            }
        });
        // Resources
        target.oopsText = source.getContext().getResources().getString(R.string.error_something_went_wrong);
    }

    @Override
    public void unbind() {
        CommunityPostsEditFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.body = null;
        target.avatar = null;
        target.name = null;
        target.toolbar = null;
        target.root = null;
        target.previewImagesLayout = null;
        target.voiceFab = null;
        // Removing each listener ends the button's hold on the anonymous listener, and through it
        // on the fragment, before the view reference is released.
        view7f0a0498.setOnClickListener(null);
        view7f0a0498 = null;
        view7f0a0492.setOnClickListener(null);
        view7f0a0492 = null;
    }
}
