package com.evvinex.caredroid.careapp.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

/**
 * A simple form section view that shows a label then its value.
 */
public class FormSection extends RelativeLayout {

    public TextView mLabelView;

    public TextView mValueView;

    /**
     * @see #FormSection(android.content.Context, android.util.AttributeSet, int, int)
     */
    public FormSection(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    /**
     * @see #init(android.content.Context, android.util.AttributeSet, int, int)
     */
    public FormSection(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    /**
     * @see #init(android.content.Context, android.util.AttributeSet, int, int)
     */
    public FormSection(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    /**
     * @see #init(android.content.Context, android.util.AttributeSet, int, int)
     */
    @TargetApi (21)
    public FormSection(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Initialise le layout avec ses attributs et autres membres, la vue doit être inflatée.
     *
     * @param context      le context de rattachement.
     * @param attrs        les attributs customisables de la vue.
     * @param defStyleAttr le style par défaut des style référencés.
     * @param defStyleRes  le style de la vue.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Creates a Care Droid theme instance for edit mode so we can use it within the current view
        // creation process
        CareDroidTheme.createInstanceForEditMode(this);

        // Inflate the layout with an inflater with the custom theme attached from the application
        final View v = CareDroidTheme.from(context).inflate(R.layout.view_form_section, this, true);

        // Both children come from view_form_section, inflated into this layout just above.
        mLabelView = ViewUtils.findById(v, R.id.view_form_section_label);
        mValueView = (TextView) v.findViewById(R.id.view_form_section_value);

        // Check for attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CZFormSection, defStyleAttr, defStyleRes);
        if (null != a) {
            // Check for label
            String s = a.getString(0);
            // A null or empty label keeps the text defined in the layout.
            if (!TextUtils.isEmpty(s)) {
                mLabelView.setText(s);
            }

            // Check for value color
            int valueColor = a.getColor(1, 0);
            // A color of 0 doubles as "not set", so a fully transparent value color cannot be
            // chosen through XML.
            if (0 != valueColor) {
                mValueView.setTextColor(valueColor);
            }
            a.recycle();
        }
    }

    /**
     * Get the label view, in case you need to change anything in particular.
     *
     * @return the label view of this component.
     */
    public TextView getLabelView() {
        return mLabelView;
    }

    /**
     * Get the value view, in case you need to change anything in particular.
     *
     * @return the value view of this component.
     */
    public TextView getValueView() {
        return mValueView;
    }

    /**
     * Set the text value of this form section
     *
     * @param value the new value for the form section
     */
    public void setValue(String value) {
        mValueView.setText(value);
    }
}
