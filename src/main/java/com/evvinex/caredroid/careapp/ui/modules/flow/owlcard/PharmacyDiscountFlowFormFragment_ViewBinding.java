/*
 * Wires the pharmacy discount form's views, two listeners and two resource strings into the
 * fragment, and undoes the view and listener part on unbind. The constructor looks up each field
 * by id in the inflated source, attaches a debounced click handler to the submit button and an
 * editor-action handler to the phone input, then reads the terms link and phone text from
 * resources. Only the two listener-bearing views are kept in fields here, because unbind must
 * detach their listeners; the others are referenced solely through the fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.owlcard;

import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.AddressEditText;
import com.evvinex.caredroid.careapp.ui.view.DatePickerView;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;

public final class PharmacyDiscountFlowFormFragment_ViewBinding implements Unbinder
{
    private PharmacyDiscountFlowFormFragment target;

    /**
     * Held only so unbind can remove the listeners set on them, then cleared to null.
     */
    private View submitView;
    private View pharmacyPhoneView;

    public PharmacyDiscountFlowFormFragment_ViewBinding(final PharmacyDiscountFlowFormFragment target, View source)
    {
        this.target = target;

        target.mDescription = Utils.findRequiredViewAsType(source, R.id.module_pharmacy_discount_form_description, "field 'mDescription'", TextView.class);
        target.mFirstName = Utils.findRequiredViewAsType(source, R.id.module_pharmacy_discount_form_first_name_container, "field 'mFirstName'", TextInputLayoutExt.class);
        target.mLastName = Utils.findRequiredViewAsType(source, R.id.module_pharmacy_discount_form_last_name_container, "field 'mLastName'", TextInputLayoutExt.class);
        target.mBirthdateContainer = Utils.findRequiredViewAsType(source, R.id.module_pharmacy_discount_form_birthdate_containter, "field 'mBirthdateContainer'", TextInputLayoutExt.class);
        target.mBirthdate = Utils.findRequiredViewAsType(source, R.id.module_pharmacy_discount_form_birthdate, "field 'mBirthdate'", DatePickerView.class);
        target.mPharmacyNameContainer = Utils.findRequiredViewAsType(source, R.id.module_pharmacy_discount_form_pharmacy_name_container, "field 'mPharmacyNameContainer'", TextInputLayoutExt.class);
        target.mPharmacyName = Utils.findRequiredViewAsType(source, R.id.module_pharmacy_discount_form_pharmacy_name, "field 'mPharmacyName'", AddressEditText.class);
        target.mPharmacyPhone = Utils.findRequiredViewAsType(source, R.id.module_pharmacy_discount_form_pharmacy_phone_container, "field 'mPharmacyPhone'", TextInputLayoutExt.class);
        target.mTerms = Utils.findRequiredViewAsType(source, R.id.module_pharmacy_discount_form_terms, "field 'mTerms'", SpannableTextView.class);
        target.scollView = Utils.findRequiredViewAsType(source, R.id.module_pharmacy_discount_form_scroll_view, "field 'scollView'", ScrollView.class);
        // Looked up as a plain View because only its click is bound; the quoted method name
        // appears in the lookup's failure message.
        submitView = Utils.findRequiredView(source, R.id.module_pharmacy_discount_form_submit, "method 'onSubmitClicked'");
        // The debouncing listener ignores a rapid second tap, so a quick double tap runs
        // onSubmitClicked once.
        submitView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clickedView)
            {
                target.onSubmitClicked();
            }
        });
        // This id is module_pharmacy_discount_form_pharmacy_phone, not the _container id bound to
        // mPharmacyPhone; the cast requires that view to be a TextView.
        pharmacyPhoneView = Utils.findRequiredView(source, R.id.module_pharmacy_discount_form_pharmacy_phone, "method 'onDoneAction'");
        ((TextView) pharmacyPhoneView).setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView view, int id, KeyEvent event)
            {
                // The fragment's result goes back to the framework, where true marks the editor
                // action, such as Done, as handled.
                return target.onDoneAction(id);
            }
        });

        // The strings are read once at bind time, and unbind does not clear mTermsLink or
        // mTermsPhone.
        Resources res = source.getContext().getResources();
        target.mTermsLink = res.getString(R.string.module_pharmacy_discount_form_terms_link);
        target.mTermsPhone = res.getString(R.string.module_pharmacy_discount_form_terms_phone);
    }

    @Override
    public void unbind()
    {
        PharmacyDiscountFlowFormFragment target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mDescription = null;
        target.mFirstName = null;
        target.mLastName = null;
        target.mBirthdateContainer = null;
        target.mBirthdate = null;
        target.mPharmacyNameContainer = null;
        target.mPharmacyName = null;
        target.mPharmacyPhone = null;
        target.mTerms = null;
        target.scollView = null;

        // Listeners are detached before the fields are dropped, so the views no longer call back
        // into the fragment.
        submitView.setOnClickListener(null);
        submitView = null;
        ((TextView) pharmacyPhoneView).setOnEditorActionListener(null);
        pharmacyPhoneView = null;
    }
}
