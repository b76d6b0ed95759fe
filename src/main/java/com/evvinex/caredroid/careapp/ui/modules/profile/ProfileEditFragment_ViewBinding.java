/*
 * Sets up ProfileEditFragment's injected strings after the base contact-editor binding, using the
 * same resources named by its @BindString fields.
 */
package com.evvinex.caredroid.careapp.ui.modules.profile;

import android.content.res.Resources;
import android.view.View;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseContactEditFragment_ViewBinding;

public class ProfileEditFragment_ViewBinding extends BaseContactEditFragment_ViewBinding
{
    // region Constructor

    public ProfileEditFragment_ViewBinding(final ProfileEditFragment target, final View source)
    {
        super(target, source);
        final Resources resources = source.getContext().getResources();

        // These values are read from the resources of the inflated view's context.
        target.mLockedClickablePart = resources.getString(R.string.module_home_profile_edit_locked_clickable_part);
        target.mSubjectTitle = resources.getString(R.string.module_home_profile_edit_locked_contact_pharmacy_subject);
    }

    // endregion
}
