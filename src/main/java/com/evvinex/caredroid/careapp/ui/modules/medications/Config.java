/*
 * Declares the medications module to the module framework. It reports the module's name, title,
 * icon, model class, analytics label and numeric content-type codes, and registers four resolvers
 * against their URI patterns. The constructor builds one MedicationLocalSettings keyed by the
 * module name, and getModuleSettings hands back that same object. Every resolver built in bindUris
 * receives this Config, which is how MedicationAddResolver reaches the camera setting.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;

public class Config extends ModuleConfig {

    /**
     * Created once per Config, so every resolver bound below reads the same settings object.
     */
    public final MedicationLocalSettings mSettings;

    /**
     * Serves as the module name, the settings key and the path segment in the add URI and in the
     * action URIs built by the resolvers.
     */
    public static final String CIURI_MEDICATIONS = "medications";
    public static final String CIURI_MEDICATIONS_ADHERENCE = "adherence";

    public Config(Context context) {
        super(context);
        mSettings = new MedicationLocalSettings(context, CIURI_MEDICATIONS);
    }

    @Override
    public String getName() {
        return CIURI_MEDICATIONS;
    }

    @Override
    public void bindUris(ModuleCiuriMatcher ciuriMatcher) {
        // Each resolver gets the Config's context and this Config itself.
        ciuriMatcher.addURI(MedicationsResolver.MEDICATIONS_URI, new MedicationsResolver(mContext, this));
        ciuriMatcher.addURI(MedicationsViewerResolver.MEDICATIONS_URI, new MedicationsViewerResolver(mContext, this));
        ciuriMatcher.addURI(MedicationAddResolver.MEDICATION_ADD_URI, new MedicationAddResolver(mContext, this));
        ciuriMatcher.addURI(MedicationsAdherenceResolver.MEDICATIONS_ADHERENCE_URI, new MedicationsAdherenceResolver(mContext, this));
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(mContext, R.drawable.icon_nav_medication);
    }

    @Override
    public Class getModelClass() {
        return Medication.class;
    }

    @Override
    public ModuleLocalSettings getModuleSettings() {
        return mSettings;
    }

    @Override
    public int getContentType() {
        return 2;
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.module_title_medications);
    }

    @Override
    public String getAnalyticsType() {
        return "Medication";
    }

    @Override
    public Integer[] getSyncContentTypes() {
        // The list includes 2, the value returned by getContentType.
        return new Integer[] { 11, 2, 50, 68, 25, 63 };
    }
}
