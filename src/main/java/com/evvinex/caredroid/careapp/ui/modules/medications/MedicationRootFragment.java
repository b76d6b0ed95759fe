/*
 * Hosts the medications module as two tabs with swiping locked: a medication list and an adherence
 * schedule. The toolbar subtitle and menu items follow whichever tab is selected. onCreate reads
 * the launch parameters from the fragment URI, onViewCreated builds the list and schedule toolbar
 * actions, and once the tab container exists a delayed post applies the toolbar state and selects
 * the launch tab. Module actions coming from child tabs either refresh the schedule subtitle,
 * switch tabs, or are passed up to the parent callback. mInternalAction holds the current toolbar
 * state and is written to the saved instance state.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindString;
import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseTabsFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;
import com.evvinex.caredroid.careapp.ui.modules.common.HeaderTabInfo;
import com.evvinex.caredroid.careapp.ui.modules.common.TabsContainerFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceFragment;
import com.google.auto.value.AutoValue;

public class MedicationRootFragment extends BaseTabsFragment
    implements Toolbar.OnMenuItemClickListener, ModuleCallback {

    public static final String TAG = MedicationRootFragment.class.getCanonicalName();
    /**
     * Container tag is this class's canonical name joined to the tabs container tag with a colon,
     * so it differs from other modules' containers.
     */
    private static final String TABS_FRAGMENT_TAG = TAG + ":" + TabsContainerFragment.TAG;
    public static final String KEY_PARAMETERS = Authorities.createKeyConst(TAG, "parameters");
    private static final String INTERNAL_ACTION = Authorities.createStateConst(TAG, "internalAction");

    /**
     * Tab positions equal the TYPE_LIST and TYPE_SCHEDULE values (0 and 1); switchToTab passes an
     * action type straight to selectTab and relies on this match.
     */
    private static final int POSITION_LIST = 0;
    private static final int POSITION_SCHEDULE = 1;

    @BindView(R.id.module_medication_root_toolbar)
    protected Toolbar mToolbar;

    @BindString(R.string.module_medication_tab_meds_list)
    String mMedicationTabTitle;
    @BindString(R.string.module_medication_tab_schedule)
    String mScheduleTabTitle;

    private MenuItem mMenuItemShare;
    private MenuItem mMenuItemJumpToCurrentDate;

    private Parameters mParameters;
    /**
     * Starts as the fallback callback so that forwarding never needs a null check, even before
     * onCreate or without a parent.
     */
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    private String mModuleTitle;

    private MedicationRootInternalAction mMedicationListAction;
    private MedicationRootInternalAction mScheduleAction;
    private MedicationRootInternalAction mInternalAction;

    public static MedicationRootFragment newInstance(final Uri uri) {
        return setupInstance(new MedicationRootFragment(), uri);
    }

    /*
     * Android
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null parent falls back to the default callback, but a parent that is not a
        // ModuleCallback makes this cast throw.
        setCallback((ModuleCallback) getParentFragment());

        mParameters = (Parameters) ModuleUri.getParcelableArguments(getUri(), KEY_PARAMETERS);

        // Without launch parameters the module opens on the list tab, so mParameters is never null
        // after onCreate.
        if (mParameters == null) {
            // default parameters
            mParameters = Parameters.builder().type(Parameters.TYPE_LIST).build();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        MedicationRootInternalAction internalAction = null;
        if (savedInstanceState != null) {
            internalAction = savedInstanceState.getParcelable(INTERNAL_ACTION);
        }
        mInternalAction = internalAction;
        mModuleTitle = ModulesProvider.getInstance().get("medications").getTitle();
        mToolbar.setTitle(mModuleTitle);

        mToolbar.inflateMenu(R.menu.toolbar_medication_root);
        Menu menu = mToolbar.getMenu();
        mMenuItemShare = menu.findItem(R.id.menu_medication_root_share);
        mMenuItemJumpToCurrentDate = menu.findItem(R.id.menu_medication_root_jump_to_current_date);
        // The jump-to-today item gets a calendar icon built for the current day, tinted with the
        // given colour.
        mMenuItemJumpToCurrentDate.setIcon(Calendars.buildTodayIcon(getContext(), R.color.royal_blue_500));

        mToolbar.setOnMenuItemClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupMedicationListAction();
        // The schedule action starts with no subtitle; it is rebuilt once a medication name
        // arrives.
        setupScheduleAction(null);
    }

    @Override
    public void onTabsContainerViewCreated() {
        setSwipeLocked(true);
        addTabs(
            new HeaderTabInfo(MedicationsFragment.class, mMedicationTabTitle, POSITION_LIST),
            new HeaderTabInfo(AdherenceFragment.class, mScheduleTabTitle, POSITION_SCHEDULE));

        // Because onCreate always sets mParameters, the else branch runs, and it replaces any
        // mInternalAction restored in onCreateView with the action for the launch type.
        if (mParameters == null) {
            updateToolbar(mMedicationListAction);
        } else {
            mInternalAction = mParameters.type() == Parameters.TYPE_SCHEDULE ? mScheduleAction : mMedicationListAction;
            // wait for views are created
            //TODO: should post a valid runnable instead of waiting X millis...
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs only if ensureView returns true; otherwise the toolbar and tab stay as
                    // they are.
                    if (ensureView()) {
                        updateToolbar(mInternalAction);
                        // for some reason, we have to set the content in a separate block
                        // the update of the tool bar don't trigger and onPageSelected
                        switchToTab(mParameters);
                    }
                }
            }, 100);
        }
    }

    @Override
    public boolean onBackButtonPressed() {
        final BaseFragment currentFragment = getCurrentTabFragment();
        if (currentFragment != null) {
            // The visible tab handles back first; the fragment's own handling is used only when
            // the tab declines.
            return currentFragment.onBackButtonPressed() || super.onBackButtonPressed();
        }
        return super.onBackButtonPressed();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Stores the current toolbar action so onCreateView can read it back after recreation.
        outState.putParcelable(INTERNAL_ACTION, mInternalAction);
        super.onSaveInstanceState(outState);
    }

    /*
     * BaseTabsFragment
     */

    @Override
    public String getContainerTag() {
        return TABS_FRAGMENT_TAG;
    }

    /*
     * ModuleCallback
     */

    @Override
    public void onModuleActionAsked(final Uri moduleActionUri) {
        // Internal actions come from this module's own tabs and carry a
        // MedicationRootInternalAction under "module_params".
        if (ModuleUri.isInternalModuleAction(moduleActionUri)) {
            final MedicationRootInternalAction internalAction = (MedicationRootInternalAction) ModuleUri.getParcelableArguments(moduleActionUri,
                "module_params");
            // A schedule action rebuilds mScheduleAction with its subtitle, so later switches to
            // the schedule tab show the latest medication name.
            if (internalAction.isSchedule()) {
                setupScheduleAction(internalAction.subTitle());
            }
            // The toolbar is refreshed with the rebuilt schedule action only when the incoming
            // type equals the type currently shown.
            if (mInternalAction != null && mInternalAction.type() == internalAction.type()) {
                updateToolbar(mScheduleAction);
            }
        } else {
            final Parameters params = (Parameters) ModuleUri.getParcelableArguments(moduleActionUri, KEY_PARAMETERS);
            // important to not be null, otherwise, the equality test is always true
            int currentType = mInternalAction == null ? (params == null ? 0 : params.type()) : mInternalAction.type();
            final boolean needSwitchToTab = params != null && params.type() != currentType;
            if (needSwitchToTab) {
                switchToTab(params);
            } else {
                mCallback.onModuleActionAsked(moduleActionUri);
            }
        }
    }

    private void switchToTab(Parameters params) {
        MedicationRootInternalAction rootAction;
        switch (params.type()) {
            case Parameters.TYPE_LIST:
                rootAction = mMedicationListAction;
                break;
            case Parameters.TYPE_SCHEDULE:
                rootAction = mScheduleAction;
                break;
            default:
                // Any type other than list or schedule is rejected with a RuntimeException.
                throw new RuntimeException("Unable to understand type definition in medication params");
        }
        updateToolbar(rootAction);
        // Selects the tab whose position equals the action type, for example schedule (1) selects
        // the adherence tab.
        selectTab(rootAction.type());
    }

    @Override
    public void onPageChanged(int current, int next, int scrollState) {
        // On moving to the list tab, the adherence fragment that was just left syncs its data
        // before it goes off screen.
        if (current == POSITION_LIST) {
            updateToolbar(mMedicationListAction);
            final BaseFragment previousFragment = getPreviousTabFragment();
            if (previousFragment instanceof AdherenceFragment) {
                ((AdherenceFragment) previousFragment).syncAdherenceOnExit();
            }
        } else if (current == POSITION_SCHEDULE) {
            updateToolbar(mScheduleAction);
        }
    }

    /*
     * Toolbar.OnMenuItemClickListener
     */

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_medication_root_share:
                // Share asks the parent to open the share previews as a modal view for the same
                // person URI this fragment was opened with.
                mCallback.onModuleActionAsked(ModuleUri.performActionView()
                    .modal()
                    .forPerson(getUri())
                    .on("medications_share_previews")
                    .build());
                return true;
            case R.id.menu_medication_root_jump_to_current_date:
                // send that to AdherenceFragment
                final BaseFragment currentFragment = getCurrentTabFragment();
                // Jump to today only acts when the adherence tab is showing, yet the click is
                // reported as handled in either case.
                if (currentFragment instanceof AdherenceFragment) {
                    ((AdherenceFragment) currentFragment).requestGotoToday();
                }
                return true;
        }
        // Returning false leaves other menu items to any other handler.
        return false;
    }

    /**
     * Null does nothing. A schedule action rebuilds and stores mScheduleAction with its subtitle,
     * while any other action is stored as given. List hides the subtitle and the jump item,
     * schedule shows both, and both show share. A type that is neither leaves the toolbar
     * unchanged.
     */
    private void updateToolbar(MedicationRootInternalAction internalAction) {
        if (internalAction != null) {
            if (internalAction.isSchedule()) {
                setupScheduleAction(internalAction.subTitle());
                mInternalAction = mScheduleAction;
            } else {
                mInternalAction = internalAction;
            }
            switch (mInternalAction.type()) {
                case MedicationRootInternalAction.TYPE_LIST:
                    mToolbar.setSubtitle(null);
                    mMenuItemShare.setVisible(true);
                    mMenuItemJumpToCurrentDate.setVisible(false);
                    break;
                case MedicationRootInternalAction.TYPE_SCHEDULE:
                    mToolbar.setSubtitle(mInternalAction.subTitle());
                    mMenuItemShare.setVisible(true);
                    mMenuItemJumpToCurrentDate.setVisible(true);
                    break;
            }
        }

    }

    @Override
    public int getContainerLayoutId() {
        return R.id.module_medication_root_tabs_root;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_medication_root;
    }

    private void setCallback(ModuleCallback callback) {
        // Keeps mCallback non-null by substituting the fallback for a null parent.
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    private void setupMedicationListAction() {
        mMedicationListAction = MedicationRootInternalAction.builder()
            .type(MedicationRootInternalAction.TYPE_LIST)
            .toolbarTitle(mMedicationTabTitle)
            .build();
    }

    private void setupScheduleAction(String medicationName) {

        mScheduleAction = MedicationRootInternalAction.builder()
            .type(MedicationRootInternalAction.TYPE_SCHEDULE)
            .toolbarTitle(mScheduleTabTitle)
            .subTitle(medicationName)
            .build();
    }

    /**
     * Immutable parcelable record of a toolbar state: tab type, tab title and an optional
     * subtitle.
     */
    @AutoValue
    public static abstract class MedicationRootInternalAction implements Parcelable {

        public static final int TYPE_LIST = 0;
        public static final int TYPE_SCHEDULE = 1;

        public boolean isSchedule() {
            return type() == TYPE_SCHEDULE;
        }

        public abstract int type();

        /**
         * Null for the list action; on the schedule action it holds the medication name passed to
         * setupScheduleAction.
         */
        @Nullable public abstract String subTitle();

        public abstract String toolbarTitle();

        public static Builder builder() {
            return new $AutoValue_MedicationRootFragment_MedicationRootInternalAction.Builder();
        }

        @AutoValue.Builder
        public static abstract class Builder {

            public abstract Builder type(int type);

            public abstract Builder subTitle(@Nullable String subTitle);

            public abstract Builder toolbarTitle(String toolbarTitle);

            public abstract MedicationRootInternalAction build();
        }
    }

    /**
     * Launch parameters read from the fragment URI under KEY_PARAMETERS; type picks the opening
     * tab and uses the same values as the internal action types.
     */
    @AutoValue
    public static abstract class Parameters implements Parcelable {

        public static final int TYPE_LIST = 0;
        public static final int TYPE_SCHEDULE = 1;

        public abstract int type();

        /**
         * Create a parameters builder.
         *
         * @return a builder instance.
         */
        public static Builder builder() {
            return new $AutoValue_MedicationRootFragment_Parameters.Builder();
        }

        /**
         * Builds {@link Parameters} instances.
         */
        @AutoValue.Builder
        public static abstract class Builder {

            public abstract Builder type(int type);

            public abstract Parameters build();
        }
    }
}
