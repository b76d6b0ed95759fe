/*
 * Builds the onboarding profile wizard's page list from what the person's profile still lacks. Six
 * profile items are checked against ProfileCompletion in a fixed order: name, address, birth date,
 * gender, allergies, conditions. A page is added only for an item that is not yet completed, and
 * every page added is marked optional.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.common.ProfileCompletion;
import com.evvinex.caredroid.pods.wizardpager.model.AbstractWizardModel;
import com.evvinex.caredroid.pods.wizardpager.model.PageList;

public class OnboardingProfileWizardModel extends AbstractWizardModel {

    private final ProfileCompletion mProfileCompletion;

    public OnboardingProfileWizardModel(Context context, Uri uri, ProfileCompletion profileCompletion) {
        super(context, uri, false);
        mProfileCompletion = profileCompletion;
        // The list is built only after mProfileCompletion is set, because onNewRootPageList
        // dereferences it.
        mRootPageList = onNewRootPageList();
    }

    @Override
    protected PageList onNewRootPageList() {
        // Example: with name and gender already completed, the list holds four pages in this
        // order: address, birth date, allergies, conditions. With all six completed, it is empty.
        final PageList list = new PageList();
        if (!mProfileCompletion.isCompleted("name")) {
            // Each page takes the model's URI, the model as its callbacks, a localized title and a
            // fixed English second argument, and is then marked not required.
            list.add(new OnboardingProfilePageName(getUri(), this, mContext.getString(R.string.module_onboarding_profile_page_name_title),
                    "Beloved name").setRequired(false));
        }
        if (!mProfileCompletion.isCompleted("address_fields")) {
            list.add(new OnboardingProfilePageAddress(getUri(), this, mContext.getString(R.string.module_onboarding_profile_page_address_title),
                    "Address").setRequired(false));
        }
        if (!mProfileCompletion.isCompleted("born_on")) {
            list.add(new OnboardingProfilePageBirthDate(getUri(), this, mContext.getString(R.string.module_onboarding_profile_page_birth_date_title),
                    "Date of birth").setRequired(false));
        }
        if (!mProfileCompletion.isCompleted("gender")) {
            list.add(new OnboardingProfilePageGender(getUri(), this, mContext.getString(R.string.module_onboarding_profile_page_gender_title),
                    "Gender").setRequired(false));
        }
        if (!mProfileCompletion.isCompleted("allergies")) {
            list.add(new OnboardingProfilePageAllergies(getUri(), this, mContext.getString(R.string.module_onboarding_profile_page_allergies_title),
                    "Allergies").setRequired(false));
        }
        if (!mProfileCompletion.isCompleted("conditions")) {
            list.add(new OnboardingProfilePageConditions(getUri(), this, mContext.getString(R.string.module_onboarding_profile_page_conditions_title),
                    "Conditions").setRequired(false));
        }
        return list;
    }

}
