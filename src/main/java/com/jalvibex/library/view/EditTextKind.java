/*
 * Classifies a view for text input. A view flagged as containing an edit text is EditContainer
 * first; otherwise an EditText is split into password and general fields by its input type, and
 * anything else is None.
 */
package com.jalvibex.library.view;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.jalvibex.library.util.NumberUtils2;

public enum EditTextKind
{
    None, GeneralEdit, PasswordEdit, EditContainer;

    public static EditTextKind classify( View view, boolean containsEditText )
    {
        return containsEditText ? EditTextKind.EditContainer :
               view instanceof EditText ? getKindFromEditText( (EditText) view ) : EditTextKind.None;
    }

    /**
     * Masks the input type down to its class and variation bits and compares the pair. For
     * example, TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_PASSWORD gives PasswordEdit, while
     * TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_VISIBLE_PASSWORD gives GeneralEdit.
     */
    private static EditTextKind getKindFromEditText( EditText editText )
    {
        return (
                ( editText.getInputType() & ( InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION ) ) == ( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD ) ||
                ( editText.getInputType() & ( InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION ) ) == ( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD ) ||
                ( editText.getInputType() & ( InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION ) ) == ( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD )
          )
                ? PasswordEdit
                : GeneralEdit;
    }
}
