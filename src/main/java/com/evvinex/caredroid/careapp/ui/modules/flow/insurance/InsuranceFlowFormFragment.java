/*
 * Form page of the insurance flow that collects name, phone number and zip code. When segment
 * person data arrives, each blank field is prefilled from the contact, and anything already typed
 * is left alone. Submit validates only name and phone: if both pass, it records the tap and asks
 * the flow callback to submit; otherwise it records which fields failed. Page analytics also
 * report which of the three fields are blank, and the page hides the bottom buttons on top of the
 * base config that hides the toolbar.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.insurance;

import android.net.Uri;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.BrokerOfRecordRequest;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;
import com.evvinex.caredroid.careapp.utils.StringExt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class InsuranceFlowFormFragment extends BaseInsuranceFlowPageFragment
{
    @BindView(R.id.module_insurance_flow_form_name)         public TextInputLayoutExt mFullName;
    @BindView(R.id.module_insurance_flow_form_phone_number) public TextInputLayoutExt mPhoneNumber;
    @BindView(R.id.module_insurance_flow_form_zip_code)     public TextInputLayoutExt mPostalCode;

    @OnClick(R.id.module_insurance_flow_form_submit)
    public void onSubmitClicked()
    {
        final ArrayList<String> invalidFields = new ArrayList<>();
        // The two checks are separate ifs, so both always run and invalidFields lists every
        // failure. For example, an empty name plus a bad phone gives ["Name","Phone number"]. The
        // zip code is not checked.
        if(!mFullName.ensureNotEmpty())                                                         invalidFields.add("Name");
        if(!mPhoneNumber.ensureValidPhoneNumber(R.string.module_insurance_flow_form_error_phone))   invalidFields.add("Phone number");
        if(invalidFields.isEmpty())
        {
            mInsuranceFlowCallback.trackPageAction(getAnalyticsPageName(), "Submit tapped");
            mInsuranceFlowCallback.submitBrokerOfRecordRequest();
        }
        else
        {
            Map<String, Object> analyticProperties = new HashMap<>();
            // The list is wrapped in a JSONArray, so the event's "Fields" property carries the
            // failing names as an array.
            analyticProperties.put("Fields", new JSONArray(invalidFields));
            mInsuranceFlowCallback.trackPageAction(getAnalyticsPageName(), "Form invalid", analyticProperties);
        }
    }

    @Override
    public void onCollectAdditionalPageProperties(String page, String section, Analytics.Properties properties)
    {
        super.onCollectAdditionalPageProperties(page, section, properties);
        // The bound fields are read only when ensureView() returns true; otherwise no "Blank
        // fields" property is added.
        if (ensureView())
        {
            // Check all fields that can be filled automatically from Segment
            final ArrayList<String> emptyFields = new ArrayList<>();
            ensureValidAnalyticsField(mFullName, "Name", emptyFields);
            ensureValidAnalyticsField(mPhoneNumber, "Phone number", emptyFields);
            ensureValidAnalyticsField(mPostalCode, "Zip code", emptyFields);
            properties.customProperty("Blank fields", new JSONArray(emptyFields));
        }
    }

    private void ensureValidAnalyticsField(final TextInputLayoutExt field, final String detail, final List<String> emptyFields)
    {
        if(field.isEmpty()) emptyFields.add(detail);
    }

    @Override
    public void onSegmentPeopleLoaded(@NonNull Person person)
    {
        final Contact contact = person.getContact();
        // firstPresentItem takes the first present value in argument order. The full name is
        // preferred to the called-by name, and for the phone the cell number is preferred to home,
        // then work.
        final String fullName = StringExt.firstPresentItem(contact.getFullName(), contact.getCalledBy());
        final String phoneNumber = StringExt.firstPresentItem(contact.getPhoneNumberCell(), contact.getPhoneNumberHome(), contact.getPhoneNumberWork());
        final String postalCode = contact.getPostalCode();

        // Only empty fields are filled, so a later person load keeps what the user has already
        // entered.
        setTextIfEmpty(mFullName, fullName);
        setTextIfEmpty(mPhoneNumber, phoneNumber);
        setTextIfEmpty(mPostalCode, postalCode);
    }

    private void setTextIfEmpty(final TextInputLayoutExt field, final CharSequence fullName)
    {
        if(field.isEmpty()) field.setText(fullName);
    }

    @Override
    public BrokerOfRecordRequest fillInBrokerOfRecordRequest()
    {
        // Each value is trimmed text from its field. The zip code is passed even though submit
        // does not validate it.
        return new BrokerOfRecordRequest(mFullName.getTrimmedText(), mPhoneNumber.getTrimmedText(),
                mPostalCode.getTrimmedText(), true);
    }

    @Override
    public FlowPageUiConfig getFlowPageUiConfig()
    {
        // The page starts from the base page's cached config, which hides the toolbar, and adds
        // hidden bottom buttons. A new config object is built on every call.
        return super.getFlowPageUiConfig()
                .toBuilder()
                .hideBottomButtons(true)
                .build();
    }

    @Override
    public String getAnalyticsPageName()
    {
        return "Form";
    }

    @Override
    public boolean loadModuleUriComponents()
    {
        return true;
    }

    public static InsuranceFlowFormFragment newInstance(final Uri uri)
    {
        // The flow Uri is attached through BaseFragment.setupInstance, which returns the
        // configured fragment.
        return BaseFragment.setupInstance(new InsuranceFlowFormFragment(), uri);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_module_insurance_flow_form;
    }
}
