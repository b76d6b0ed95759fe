package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.model.MedicationsListButton;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;

/**
 * Preferences for the medications module. Keys are built with Authorities.createKeyConst using
 * this class's tag.
 */
public class MedicationLocalSettings extends ModuleLocalSettings {

    // ===< Constants >============================================================================
    public static final String TAG = "MedicationLocalSettings";

    // Key defines
    public static final String KEY_ACTIVE_HELP_CARD_ACTIVATED = Authorities.createKeyConst(MedicationLocalSettings.class.getSimpleName(), "activeHelpCardActivated");
    /**
     * Several keys end in ".", which marks them as prefixes. A user id or medication local id is
     * appended to them to make a separate key per item.
     */
    public static final String KEY_LAST_TYPE_IT_MANUALLY = Authorities.createKeyConst(TAG, "typeItManually");
    public static final String KEY_CAMERA_NOT_AVAILABLE = Authorities.createKeyConst(TAG, "camera_not_available");
    public static final String KEY_MEDICATIONS_LIST_BUTTON_LABEL = Authorities.createKeyConst(TAG, "medicationsListButtonLabel.");
    public static final String KEY_MEDICATIONS_LIST_BUTTON_CIURI = Authorities.createKeyConst(TAG, "medicationsListButtonCiuri.");
    public static final String KEY_DAILY_SCHEDULE_TABS_TIMES_SHOWN = Authorities.createKeyConst(TAG, "daily_schedule_tabs");
    public static final String KEY_LAST_VIEW_INDEX = Authorities.createKeyConst(TAG, "lastViewIndex");
    public static final String KEY_NUM_MEDS_ADDED = Authorities.createKeyConst(TAG, "numMedsAdded");
    public static final String KEY_CARD_CREATE_MEDS_LIST_COMPLETED = Authorities.createKeyConst(TAG, "createMedsListCompleted.");

    @Deprecated
    public static final String KEY_LAST_SELECTED_REMINDER = Authorities.createKeyConst(TAG, "lastSelectedReminder");

    // Versions
    public static final int VERSION_MEDICATIONS_AUTOCOMPLETE = 22000;
    public static final int VERSION_MEDICATIONS_REMIMDERS = 30000;

    public static final int VIEW_INDEX_ACTIVE = 0;

    // ===< Public >===============================================================================
    public MedicationLocalSettings(final Context context, final String prefName) {
        super(context, prefName);
        // Version handling runs before the defaults below, so anything it writes is not
        // overwritten by them.
        handlePrefsUpdate(PlatformUtils.getVersionCodeSilently(context));

        // Pref initialization
        if (!contains(KEY_CAMERA_NOT_AVAILABLE)) {
            putBoolean(KEY_CAMERA_NOT_AVAILABLE, false);
        }
        if (!contains(KEY_DAILY_SCHEDULE_TABS_TIMES_SHOWN)) {
            putInt(KEY_DAILY_SCHEDULE_TABS_TIMES_SHOWN, 0);
        }
        if (!contains(KEY_LAST_VIEW_INDEX)) {
            putInt(KEY_LAST_VIEW_INDEX, 0);
        }
        if (!contains(KEY_NUM_MEDS_ADDED)) {
            putInt(KEY_NUM_MEDS_ADDED, 0);
        }
    }

    public boolean isActiveHelperCardActivated() {
        return getBoolean(KEY_ACTIVE_HELP_CARD_ACTIVATED, false);
    }

    public void setActiveHelperCardActivated(final boolean activated) {
        putBoolean(KEY_ACTIVE_HELP_CARD_ACTIVATED, activated);
    }

    public boolean isTypeItManually() {
        return getBoolean(KEY_LAST_TYPE_IT_MANUALLY, false);
    }

    public void setIsTypeItManually(final boolean isTypeItManually) {
        putBoolean(KEY_LAST_TYPE_IT_MANUALLY, isTypeItManually);
    }

    public boolean isCameraNotAvailable() {
        return getBoolean(KEY_CAMERA_NOT_AVAILABLE, false);
    }

    public void setCameraNotAvailable() {
        putBoolean(KEY_CAMERA_NOT_AVAILABLE, true);
    }

    /**
     * Gets the number of times the daily schedule list view has had its tabs shown.
     *
     * @return the # of times the daily schedule list view has had its tabs shown.
     */
    public int getTimesTabsShown() {
        return getInt(KEY_DAILY_SCHEDULE_TABS_TIMES_SHOWN);
    }

    /**
     * Increments the number of times the daily schedule list view has had its tabs shown by 1.
     */
    public void incrementTimesTabsShown() {
        // This read-then-write is not atomic. Two concurrent callers can both read n and both
        // store n + 1.
        int timesTabsShownUpdated = getTimesTabsShown() + 1;
        putInt(KEY_DAILY_SCHEDULE_TABS_TIMES_SHOWN, timesTabsShownUpdated);
    }

    /**
     * Sets the last viewed medication index
     *
     * @param lastViewIndex the last viewed index
     */
    public void setLastViewIndex(final int lastViewIndex) {
        putInt(KEY_LAST_VIEW_INDEX, lastViewIndex);
    }

    /**
     * Gets the last viewed medication index
     *
     * @return the last viewed index
     */
    public int getLastViewIndex() {
        return getInt(KEY_LAST_VIEW_INDEX);
    }

    /**
     * Increments the total number of medications added by 1.
     */
    public void incrementMedAdded() {
        int numMedsAdded = getNumMedsAdded() + 1;
        putInt(KEY_NUM_MEDS_ADDED, numMedsAdded);
    }

    /**
     * Gets the total number of medications added.
     *
     * @return The total number of medications added.
     */
    public int getNumMedsAdded() {
        return getInt(KEY_NUM_MEDS_ADDED);
    }

    /**
     * Determines if the card which prompts to create the medications list has been completed for a particular user.
     *
     * @param userId The userId to get the card completed setting for.
     *
     * @return True if card has been completed, false if it has not.
     */
    public boolean isCardCreateMedsListCompleted(final long userId) {
        // A long userId is concatenated into the key. For example, user 42 reads the prefix
        // followed by "42", so each user has an independent flag that defaults to false.
        return getBoolean(KEY_CARD_CREATE_MEDS_LIST_COMPLETED + userId, false);
    }

    /**
     * Sets the create medications list card completed flag for a particular user to true.
     *
     * @param userId The userId to set the card completed setting for.
     */
    public void setCardCreateMedsListCompleted(final long userId) {
        putBoolean(KEY_CARD_CREATE_MEDS_LIST_COMPLETED + userId, true);
    }

    public void setMedicationsListButton(final String medicationLocalId, final MedicationsListButton button) {
        // A null button writes null to both keys, which makes showRefillButton return false for
        // that medication.
        if (button == null) {
            setMedicationsListButtonCiuri(medicationLocalId, null);
            setMedicationsListButtonLabel(medicationLocalId, null);
        } else {
            setMedicationsListButtonCiuri(medicationLocalId, button.mActionUrl);
            setMedicationsListButtonLabel(medicationLocalId, button.mLabel);
        }
    }

    public void setMedicationsListButtonCiuri(final String medicationLocalId, final String ciuri) {
        putString(getMedicationsListButtonCiuriKey(medicationLocalId), ciuri);
    }

    public void setMedicationsListButtonLabel(final String medicationLocalId, final String label) {
        putString(getMedicationsListButtonLabelKey(medicationLocalId), label);
    }

    public String getMedicationsListButtonLabel(final String medicationLocalId) {
        return getString(getMedicationsListButtonLabelKey(medicationLocalId));
    }

    /**
     * The name says refill, but it reads the same per-medication key that
     * setMedicationsListButtonCiuri writes.
     */
    public String getRefillButtonCiuri(final String medicationLocalId) {
        return getString(getMedicationsListButtonCiuriKey(medicationLocalId));
    }

    public boolean showRefillButton(final String medicationLocalId) {
        // The button shows only when both the label and the target are non-empty. If either one is
        // missing, empty or null, it is hidden.
        return !TextUtils.isEmpty(getMedicationsListButtonLabel(medicationLocalId)) && !TextUtils.isEmpty(getRefillButtonCiuri(medicationLocalId));
    }

    // ===< Internal >=========================================================================

    private void handlePrefsUpdate(final int currentVersionCode) {
        // putValues runs only when introducesFeature reports the reminders version for the current
        // version code, and putValues writes nothing at present.
        if (introducesFeature(currentVersionCode, VERSION_MEDICATIONS_REMIMDERS)) {
            putValues();
        }
    }

    @Override
    public void update(final int oldVersion, final int newVersion) {
        super.update(oldVersion, newVersion);

        // The results of these two calls are discarded, so they have only whatever side effects
        // the base class gives them.
        isUpdatingToIncludeNewFeature(oldVersion, newVersion, VERSION_MEDICATIONS_AUTOCOMPLETE);
        isUpdatingToIncludeNewFeature(oldVersion, newVersion, VERSION_MEDICATIONS_REMIMDERS);
    }

    private void putValues() {
        // Nothing yet
    }

    private String getMedicationsListButtonCiuriKey(final String medicationLocalId) {
        return KEY_MEDICATIONS_LIST_BUTTON_CIURI + medicationLocalId;
    }

    private String getMedicationsListButtonLabelKey(final String medicationLocalId) {
        return KEY_MEDICATIONS_LIST_BUTTON_LABEL + medicationLocalId;
    }
}
