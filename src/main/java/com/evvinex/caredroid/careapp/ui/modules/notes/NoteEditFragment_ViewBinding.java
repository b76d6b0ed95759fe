/*
 * Looks up the required body edit view in the inflated layout and assigns it to the fragment on
 * top of the base bindings, then clears it again on unbind.
 */
package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment_ViewBinding;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;

public class NoteEditFragment_ViewBinding extends BaseEditFragment_ViewBinding {
    public NoteEditFragment target;

    @UiThread
    public NoteEditFragment_ViewBinding(NoteEditFragment target, View source) {
        super(target, source);

        this.target = target;

        target.mBodyEdit = Utils.findRequiredViewAsType(source, R.id.module_note_edit_body_edit, "field 'mBodyEdit'", ClearEditText.class);
    }

    @Override
    public void unbind() {
        NoteEditFragment target = this.target;
        // A second unbind fails fast; this class's field is cleared before the base binding clears
        // its own.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mBodyEdit = null;

        super.unbind();
    }
}
