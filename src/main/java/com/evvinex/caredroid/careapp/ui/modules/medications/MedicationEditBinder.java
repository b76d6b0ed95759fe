/*
 * Holds typed references to the views of the medication edit layout,
 * fragment_module_medication_edit, and provides static factories that inflate that layout or bind
 * an existing view to it. Every factory ends in a ViewDataBinding call, either inflateInternal or
 * bind, with that layout id, and the result is cast to this abstract type. The object returned is
 * therefore always an instance of some concrete subclass. The overloads without a component fill
 * in DataBindingUtil.getDefaultComponent() and forward to the deprecated overloads that take the
 * component explicitly. Views reach the fields only through the constructor, in a fixed argument
 * order, and cannot be replaced afterwards.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.CZTextInputLayoutSpinner;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.DatePickerView;
import com.evvinex.caredroid.careapp.ui.view.PhoneNumberEditText;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Abstract, so it cannot be constructed directly. Callers get instances from the static factories
 * below, which receive a subclass instance from ViewDataBinding and cast it.
 */
public abstract class MedicationEditBinder extends ViewDataBinding {
    /**
     * Typed as a plain View, so only View methods are reachable on it without a cast.
     */
    public final View moduleMedicationEditControlView;
    /**
     * The dosage container and its edit field are separate references. Code can use
     * TextInputLayout features such as setError on the container while reading text from the
     * ClearEditText.
     */
    public final TextInputLayout moduleMedicationEditDosageContainer;
    public final ClearEditText moduleMedicationEditDosageEdit;
    /**
     * The general and infos sections are held as whole LinearLayouts, so one setVisibility call on
     * either reference shows or hides everything inside it.
     */
    public final LinearLayout moduleMedicationEditGeneralCard;
    public final LinearLayout moduleMedicationEditInfosCard;
    public final TextInputLayout moduleMedicationEditInstructionContainer;
    public final ClearEditText moduleMedicationEditInstructionEdit;
    /**
     * The locked header's two text views and the locked root form their own group, separate from
     * the edit cards and from the scroll root.
     */
    public final SpannableTextView moduleMedicationEditLockedHeaderContactPharmacist;
    public final TextView moduleMedicationEditLockedHeaderDescription;
    public final LinearLayout moduleMedicationEditLockedRoot;
    public final TextView moduleMedicationEditManagedByCz;
    public final TextInputLayout moduleMedicationEditNameContainer;
    /**
     * An AutoCompleteTextView accepts a suggestions adapter through setAdapter. The
     * where-you-get-it and who-prescribed fields have the same type.
     */
    public final AutoCompleteTextView moduleMedicationEditNameEdit;
    /**
     * The phone edit is a PhoneNumberEditText inside a TextInputLayoutExt. This is the only
     * container field typed TextInputLayoutExt rather than plain TextInputLayout, so code relying
     * on that type must use this field.
     */
    public final PhoneNumberEditText moduleMedicationEditPhoneEdit;
    public final TextInputLayoutExt moduleMedicationEditPhoneEditContainer;
    /**
     * Two separate prescription sections, both LinearLayouts, so each can be shown or hidden on
     * its own.
     */
    public final LinearLayout moduleMedicationEditPrescriptionCard;
    public final LinearLayout moduleMedicationEditPrescriptionCard2;
    /**
     * One of seven DatePickerView fields, four on prescription and refill dates and three on
     * properties. Each has its own TextInputLayout container field.
     */
    public final DatePickerView moduleMedicationEditPrescriptionDatePicker;
    public final TextInputLayout moduleMedicationEditPrescriptionDatePickerContainer;
    /**
     * The prescription number, quantity and refills-left inputs are ClearEditText fields, each
     * paired with a TextInputLayout container. Any numeric parsing of their text happens outside
     * this class.
     */
    public final TextInputLayout moduleMedicationEditPrescriptionNumberContainer;
    public final ClearEditText moduleMedicationEditPrescriptionNumberEdit;
    public final TextInputLayout moduleMedicationEditPrescriptionQuantityContainer;
    public final ClearEditText moduleMedicationEditPrescriptionQuantityEdit;
    /**
     * The refill date pickers, for expires-on, ordered-on and when-last-filled, each come with a
     * container. The constructor takes picker then container for each.
     */
    public final DatePickerView moduleMedicationEditPrescriptionRefillExpiresOnDatePicker;
    public final TextInputLayout moduleMedicationEditPrescriptionRefillExpiresOnDatePickerContainer;
    public final DatePickerView moduleMedicationEditPrescriptionRefillOrderedOnDatePicker;
    public final TextInputLayout moduleMedicationEditPrescriptionRefillOrderedOnDatePickerContainer;
    public final DatePickerView moduleMedicationEditPrescriptionRefillWhenLastFilledDatePicker;
    public final TextInputLayout moduleMedicationEditPrescriptionRefillWhenLastFilledDatePickerContainer;
    public final TextInputLayout moduleMedicationEditPrescriptionRefillsLeftContainer;
    public final ClearEditText moduleMedicationEditPrescriptionRefillsLeftEdit;
    /**
     * Unlike the other pairs, the remarks edit is declared before its container. The constructor
     * follows this order, so a caller passing container first would swap two differently typed
     * arguments and fail to compile.
     */
    public final ClearEditText moduleMedicationEditPrescriptionRemarksEdit;
    public final TextInputLayout moduleMedicationEditPrescriptionRemarksEditContainer;
    /**
     * A CheckBox, so its state is read as a boolean through isChecked.
     */
    public final CheckBox moduleMedicationEditPropertyActiveCheck;
    /**
     * The effective selector and its container. Only the container is a plain TextInputLayout.
     */
    public final CZTextInputLayoutSpinner moduleMedicationEditPropertyEffectiveSpinner;
    public final TextInputLayout moduleMedicationEditPropertyEffectiveSpinnerContainer;
    /**
     * The end and expire-on date pickers for the properties section, each followed by its
     * container.
     */
    public final DatePickerView moduleMedicationEditPropertyEndDatePicker;
    public final TextInputLayout moduleMedicationEditPropertyEndDatePickerContainer;
    public final DatePickerView moduleMedicationEditPropertyExpireOnDatePicker;
    public final TextInputLayout moduleMedicationEditPropertyExpireOnDatePickerContainer;
    /**
     * Here the container is named StartDateContainer, without the DatePicker part the other
     * containers carry, and it comes before its picker in both the field list and the constructor.
     */
    public final TextInputLayout moduleMedicationEditPropertyStartDateContainer;
    public final DatePickerView moduleMedicationEditPropertyStartDatePicker;
    /**
     * A ScrollView, so code can move a particular field into view with scrollTo or smoothScrollTo
     * on this reference.
     */
    public final ScrollView moduleMedicationEditScrollRoot;
    /**
     * The photos card is a FrameLayout holding the label and picture referenced by the next two
     * fields.
     */
    public final FrameLayout moduleMedicationEditTakePhotosCard;
    public final TextView moduleMedicationEditTakePhotosLabel;
    public final ImageView moduleMedicationEditTakePhotosPict;
    /**
     * The what-is-for entry is a ClearEditText. The where-you-get-it and who-prescribed entries
     * that follow are AutoCompleteTextViews, each with a TextInputLayout container.
     */
    public final TextInputLayout moduleMedicationEditWhatIsForContainer;
    public final ClearEditText moduleMedicationEditWhatIsForEdit;
    public final TextInputLayout moduleMedicationEditWhereYouGetItContainer;
    public final AutoCompleteTextView moduleMedicationEditWhereYouGetItEdit;
    public final TextInputLayout moduleMedicationEditWhoPrescribeItContainer;
    public final AutoCompleteTextView moduleMedicationEditWhoPrescribeItEdit;

    /**
     * Takes the binding component, root view and local field count for ViewDataBinding, followed
     * by one argument per view field in declaration order. Many arguments share a type, such as
     * TextInputLayout, ClearEditText and DatePickerView, so swapping two of the same type still
     * compiles but points fields at the wrong views.
     */
    public MedicationEditBinder(Object bindingComponent, View root, int localFieldCount,
                                   View moduleMedicationEditControlView,
                                   TextInputLayout moduleMedicationEditDosageContainer,
                                   ClearEditText moduleMedicationEditDosageEdit,
                                   LinearLayout moduleMedicationEditGeneralCard,
                                   LinearLayout moduleMedicationEditInfosCard,
                                   TextInputLayout moduleMedicationEditInstructionContainer,
                                   ClearEditText moduleMedicationEditInstructionEdit,
                                   SpannableTextView moduleMedicationEditLockedHeaderContactPharmacist,
                                   TextView moduleMedicationEditLockedHeaderDescription,
                                   LinearLayout moduleMedicationEditLockedRoot,
                                   TextView moduleMedicationEditManagedByCz,
                                   TextInputLayout moduleMedicationEditNameContainer,
                                   AutoCompleteTextView moduleMedicationEditNameEdit,
                                   PhoneNumberEditText moduleMedicationEditPhoneEdit,
                                   TextInputLayoutExt moduleMedicationEditPhoneEditContainer,
                                   LinearLayout moduleMedicationEditPrescriptionCard,
                                   LinearLayout moduleMedicationEditPrescriptionCard2,
                                   DatePickerView moduleMedicationEditPrescriptionDatePicker,
                                   TextInputLayout moduleMedicationEditPrescriptionDatePickerContainer,
                                   TextInputLayout moduleMedicationEditPrescriptionNumberContainer,
                                   ClearEditText moduleMedicationEditPrescriptionNumberEdit,
                                   TextInputLayout moduleMedicationEditPrescriptionQuantityContainer,
                                   ClearEditText moduleMedicationEditPrescriptionQuantityEdit,
                                   DatePickerView moduleMedicationEditPrescriptionRefillExpiresOnDatePicker,
                                   TextInputLayout moduleMedicationEditPrescriptionRefillExpiresOnDatePickerContainer,
                                   DatePickerView moduleMedicationEditPrescriptionRefillOrderedOnDatePicker,
                                   TextInputLayout moduleMedicationEditPrescriptionRefillOrderedOnDatePickerContainer,
                                   DatePickerView moduleMedicationEditPrescriptionRefillWhenLastFilledDatePicker,
                                   TextInputLayout moduleMedicationEditPrescriptionRefillWhenLastFilledDatePickerContainer,
                                   TextInputLayout moduleMedicationEditPrescriptionRefillsLeftContainer,
                                   ClearEditText moduleMedicationEditPrescriptionRefillsLeftEdit,
                                   ClearEditText moduleMedicationEditPrescriptionRemarksEdit,
                                   TextInputLayout moduleMedicationEditPrescriptionRemarksEditContainer,
                                   CheckBox moduleMedicationEditPropertyActiveCheck,
                                   CZTextInputLayoutSpinner moduleMedicationEditPropertyEffectiveSpinner,
                                   TextInputLayout moduleMedicationEditPropertyEffectiveSpinnerContainer,
                                   DatePickerView moduleMedicationEditPropertyEndDatePicker,
                                   TextInputLayout moduleMedicationEditPropertyEndDatePickerContainer,
                                   DatePickerView moduleMedicationEditPropertyExpireOnDatePicker,
                                   TextInputLayout moduleMedicationEditPropertyExpireOnDatePickerContainer,
                                   TextInputLayout moduleMedicationEditPropertyStartDateContainer,
                                   DatePickerView moduleMedicationEditPropertyStartDatePicker,
                                   ScrollView moduleMedicationEditScrollRoot,
                                   FrameLayout moduleMedicationEditTakePhotosCard,
                                   TextView moduleMedicationEditTakePhotosLabel,
                                   ImageView moduleMedicationEditTakePhotosPict,
                                   TextInputLayout moduleMedicationEditWhatIsForContainer,
                                   ClearEditText moduleMedicationEditWhatIsForEdit,
                                   TextInputLayout moduleMedicationEditWhereYouGetItContainer,
                                   AutoCompleteTextView moduleMedicationEditWhereYouGetItEdit,
                                   TextInputLayout moduleMedicationEditWhoPrescribeItContainer,
                                   AutoCompleteTextView moduleMedicationEditWhoPrescribeItEdit) {
        // Java requires the superclass constructor first. The component, root and count are
        // forwarded unchanged to ViewDataBinding.
        super(bindingComponent, root, localFieldCount);
        // Each assignment copies one argument into the field of the same name. The fields are
        // final, so these are the only writes they ever receive.
        this.moduleMedicationEditControlView = moduleMedicationEditControlView;
        this.moduleMedicationEditDosageContainer = moduleMedicationEditDosageContainer;
        this.moduleMedicationEditDosageEdit = moduleMedicationEditDosageEdit;
        this.moduleMedicationEditGeneralCard = moduleMedicationEditGeneralCard;
        this.moduleMedicationEditInfosCard = moduleMedicationEditInfosCard;
        this.moduleMedicationEditInstructionContainer = moduleMedicationEditInstructionContainer;
        this.moduleMedicationEditInstructionEdit = moduleMedicationEditInstructionEdit;
        this.moduleMedicationEditLockedHeaderContactPharmacist = moduleMedicationEditLockedHeaderContactPharmacist;
        this.moduleMedicationEditLockedHeaderDescription = moduleMedicationEditLockedHeaderDescription;
        this.moduleMedicationEditLockedRoot = moduleMedicationEditLockedRoot;
        this.moduleMedicationEditManagedByCz = moduleMedicationEditManagedByCz;
        this.moduleMedicationEditNameContainer = moduleMedicationEditNameContainer;
        this.moduleMedicationEditNameEdit = moduleMedicationEditNameEdit;
        this.moduleMedicationEditPhoneEdit = moduleMedicationEditPhoneEdit;
        this.moduleMedicationEditPhoneEditContainer = moduleMedicationEditPhoneEditContainer;
        this.moduleMedicationEditPrescriptionCard = moduleMedicationEditPrescriptionCard;
        this.moduleMedicationEditPrescriptionCard2 = moduleMedicationEditPrescriptionCard2;
        this.moduleMedicationEditPrescriptionDatePicker = moduleMedicationEditPrescriptionDatePicker;
        this.moduleMedicationEditPrescriptionDatePickerContainer = moduleMedicationEditPrescriptionDatePickerContainer;
        this.moduleMedicationEditPrescriptionNumberContainer = moduleMedicationEditPrescriptionNumberContainer;
        this.moduleMedicationEditPrescriptionNumberEdit = moduleMedicationEditPrescriptionNumberEdit;
        this.moduleMedicationEditPrescriptionQuantityContainer = moduleMedicationEditPrescriptionQuantityContainer;
        this.moduleMedicationEditPrescriptionQuantityEdit = moduleMedicationEditPrescriptionQuantityEdit;
        this.moduleMedicationEditPrescriptionRefillExpiresOnDatePicker = moduleMedicationEditPrescriptionRefillExpiresOnDatePicker;
        this.moduleMedicationEditPrescriptionRefillExpiresOnDatePickerContainer = moduleMedicationEditPrescriptionRefillExpiresOnDatePickerContainer;
        this.moduleMedicationEditPrescriptionRefillOrderedOnDatePicker = moduleMedicationEditPrescriptionRefillOrderedOnDatePicker;
        this.moduleMedicationEditPrescriptionRefillOrderedOnDatePickerContainer = moduleMedicationEditPrescriptionRefillOrderedOnDatePickerContainer;
        this.moduleMedicationEditPrescriptionRefillWhenLastFilledDatePicker = moduleMedicationEditPrescriptionRefillWhenLastFilledDatePicker;
        this.moduleMedicationEditPrescriptionRefillWhenLastFilledDatePickerContainer = moduleMedicationEditPrescriptionRefillWhenLastFilledDatePickerContainer;
        this.moduleMedicationEditPrescriptionRefillsLeftContainer = moduleMedicationEditPrescriptionRefillsLeftContainer;
        this.moduleMedicationEditPrescriptionRefillsLeftEdit = moduleMedicationEditPrescriptionRefillsLeftEdit;
        this.moduleMedicationEditPrescriptionRemarksEdit = moduleMedicationEditPrescriptionRemarksEdit;
        this.moduleMedicationEditPrescriptionRemarksEditContainer = moduleMedicationEditPrescriptionRemarksEditContainer;
        this.moduleMedicationEditPropertyActiveCheck = moduleMedicationEditPropertyActiveCheck;
        this.moduleMedicationEditPropertyEffectiveSpinner = moduleMedicationEditPropertyEffectiveSpinner;
        this.moduleMedicationEditPropertyEffectiveSpinnerContainer = moduleMedicationEditPropertyEffectiveSpinnerContainer;
        this.moduleMedicationEditPropertyEndDatePicker = moduleMedicationEditPropertyEndDatePicker;
        this.moduleMedicationEditPropertyEndDatePickerContainer = moduleMedicationEditPropertyEndDatePickerContainer;
        this.moduleMedicationEditPropertyExpireOnDatePicker = moduleMedicationEditPropertyExpireOnDatePicker;
        this.moduleMedicationEditPropertyExpireOnDatePickerContainer = moduleMedicationEditPropertyExpireOnDatePickerContainer;
        this.moduleMedicationEditPropertyStartDateContainer = moduleMedicationEditPropertyStartDateContainer;
        this.moduleMedicationEditPropertyStartDatePicker = moduleMedicationEditPropertyStartDatePicker;
        this.moduleMedicationEditScrollRoot = moduleMedicationEditScrollRoot;
        this.moduleMedicationEditTakePhotosCard = moduleMedicationEditTakePhotosCard;
        this.moduleMedicationEditTakePhotosLabel = moduleMedicationEditTakePhotosLabel;
        this.moduleMedicationEditTakePhotosPict = moduleMedicationEditTakePhotosPict;
        this.moduleMedicationEditWhatIsForContainer = moduleMedicationEditWhatIsForContainer;
        this.moduleMedicationEditWhatIsForEdit = moduleMedicationEditWhatIsForEdit;
        this.moduleMedicationEditWhereYouGetItContainer = moduleMedicationEditWhereYouGetItContainer;
        this.moduleMedicationEditWhereYouGetItEdit = moduleMedicationEditWhereYouGetItEdit;
        this.moduleMedicationEditWhoPrescribeItContainer = moduleMedicationEditWhoPrescribeItContainer;
        this.moduleMedicationEditWhoPrescribeItEdit = moduleMedicationEditWhoPrescribeItEdit;
    }

    /**
     * Inflates under an optional parent with the default component. attachToRoot decides whether
     * the new view is added to that parent or only uses it for layout parameters, as
     * LayoutInflater does.
     */
    public static MedicationEditBinder inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // getDefaultComponent() returns whatever was set through
        // DataBindingUtil.setDefaultComponent, which may be nothing. The result is passed to the
        // overload that takes a component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with no parent, so the layout's root gets no layout parameters from a container and
     * is not attached anywhere.
     */
    public static MedicationEditBinder inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Binds a view that is already inflated from fragment_module_medication_edit, using the
     * default component, instead of inflating a new one.
     */
    public static MedicationEditBinder bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Deprecated, though it is still the path every parent-aware inflate goes through. Pass a
     * component such as a MedicationBindingComponent here to override the default.
     */
    @Deprecated
    public static MedicationEditBinder inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // The layout id is fixed here, so this class always inflates
        // fragment_module_medication_edit whatever the caller expects.
        return (MedicationEditBinder) ViewDataBinding.<MedicationEditBinder>inflateInternal(inflater, R.layout.fragment_module_medication_edit, root, attachToRoot, bindingComponent);
    }

    @Deprecated
    public static MedicationEditBinder inflate(LayoutInflater inflater, Object bindingComponent) {
        // Same as the overload above with the parent fixed to null and attachToRoot fixed to
        // false.
        return (MedicationEditBinder) ViewDataBinding.<MedicationEditBinder>inflateInternal(inflater, R.layout.fragment_module_medication_edit, null, false, bindingComponent);
    }

    @Deprecated
    public static MedicationEditBinder bind(View view, Object bindingComponent) {
        // Delegates to ViewDataBinding.bind with the explicit component and this layout id, then
        // casts the result to this type.
        return (MedicationEditBinder)bind(bindingComponent, view, R.layout.fragment_module_medication_edit);
    }
}
