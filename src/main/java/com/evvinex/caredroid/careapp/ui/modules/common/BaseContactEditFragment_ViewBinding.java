/*
 * Extends the parent edit binding by wiring the contact layout's import button to
 * onImportContactClicked. unbind removes that listener and then lets the parent clear its own
 * bindings.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class BaseContactEditFragment_ViewBinding extends BaseEditFragment_ViewBinding
{
    public BaseContactEditFragment target;

    public View importButtonView;

    public BaseContactEditFragment_ViewBinding(final BaseContactEditFragment pTarget, View source)
    {
        super(pTarget, source);
        target = pTarget;

        View view;
        // findRequiredView throws if the layout lacks the import button; the text only names the
        // binding in that error.
        view = Utils.findRequiredView(source, R.id.module_contact_edit_import_bton, "method 'onImportContactClicked'");
        importButtonView = view;
        // ButterKnife's debouncing listener drops rapid repeat clicks, so one tap opens a single
        // picker.
        importButtonView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                pTarget.onImportContactClicked();
            }
        });
    }

    @Override
    public void unbind()
    {
        // target doubles as a bound flag, so a second unbind throws instead of clearing the
        // bindings twice.
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        importButtonView.setOnClickListener(null);
        importButtonView = null;

        // The parent's bindings are released last, after this class's own.
        super.unbind();
    }
}
