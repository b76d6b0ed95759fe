package com.evvinex.caredroid.careapp.ui.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Helper;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.api.SessionApi;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseArrayAdapter;
import com.evvinex.caredroid.careapp.ui.modules.common.HelperAdapter;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.utils.task.AsyncViewTask;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;
import com.j256.ormlite.stmt.PreparedQuery;

import java.util.List;

/**
 * Single-choice list picker: three fixed header rows (Unassigned, Needs Volunteer, You) followed
 * by the beloved's helpers, each pick reported once through the Callback before the dialog
 * dismisses itself.
 */
public class HelperPickerDialogFragment extends PatchedDialogFragment implements LoaderManager.LoaderCallbacks<LoaderResult>, AdapterView.OnItemClickListener {

    public static final int SINGLE_CHOICE                     = 0;
    public static final int MULTIPLE_CHOICE                   = 0;

    public static final String TAG                            = HelperPickerDialogFragment.class.getSimpleName();

    public static final int HELPERS_LOADER_ID                 = Authorities.createLoaderId(TAG, "helpersLoader");

    public static final String KEY_PICKER_TYPE                = Authorities.createKeyConst(TAG, "pickerType");
    public static final String KEY_SELECTED_BELOVED_ID        = Authorities.createKeyConst(TAG, "selectedBelovedId");
    public static final String KEY_CURRENT_SELECTED_HELPER_ID    = Authorities.createKeyConst(TAG, "currentSelectedHelperId");
    public static final String KEY_DEFAULT_SELECTED_HELPER_ID    = Authorities.createKeyConst(TAG, "defaultSelectedHelperId");
    public static final String KEY_DEFAULT_SELECTED_NEED_VOLUNTEER = Authorities.createKeyConst(TAG, "defaultNeedVolunteer");
    public static final String KEY_USER_ARGS                  = Authorities.createKeyConst(TAG, "userArgs");


    /**
     * Created in onCreateDialog; onLoadFinished writes into it, so the helpers loader must not
     * deliver before the dialog exists.
     */
    public ModuleHelperPickerAdapter mAdapter;
    public PreparedQuery<Helper> mHelperContactsQuery;
    /**
     * Person id of the checked helper; saved across recreation and set to
     * BaseCachedModel.INVALID_SERVER_ID for Unassigned and Needs Volunteer.
     */
    public String mCurrentSelectedHelper;
    public ListView mHelperList;

    public Callback mCallback;


    /**
     * Starts with the logging Fallback so mCallback is never null even when setCallback is not
     * called.
     */
    public HelperPickerDialogFragment() {
        mCallback = Fallback.INSTANCE;
    }



    /**
     * Check one item in an automated way
     *
     * @param unckecked a view representing the list item
     * @param checked true if the chekbox is checked, false if not checked
     */
    public static void checkItem(View unckecked, boolean checked) {
        // Every row, header or helper, inflates list_item_helper_picker, so this id is present on
        // any child of the list.
        CheckedTextView checkBox = (CheckedTextView) unckecked.findViewById(R.id.list_item_helper_picker_check);
        checkBox.setChecked(checked);
    }

    /**
     * Currently selected Helper when showing the dialog
     * @return
     */
    private String getDefaultSelectedHelperId() {
        // May be null or empty, which means no helper is preselected.
        return getArguments().getString(KEY_DEFAULT_SELECTED_HELPER_ID);
    }

    /**
     * Current Beloved id belonging to the actually selected Helpers
     * If equal to -1, no helpers are loaded.
     * @return
     */
    private long getSelectedBelovedId() {
        // The value -1 skips the helpers query and loader, leaving only the three header rows.
        return getArguments().getLong(KEY_SELECTED_BELOVED_ID);
    }

    /**
     * Get the view used as header
     *
     * @param context the context
     * @return the header view correctly inflated
     */
    private View getHeaderView(Context context) {
        // Prepare header view
        return CareDroidTheme.from(context).inflate(R.layout.list_item_helper_picker, null);
    }

    /**
     * Get the user args passed at creation
     * @return the args
     */
    private Bundle getUserArgs() {
        // Handed back unchanged to every Callback method, so the caller can tell which request a
        // pick answers.
        return getArguments().getBundle(KEY_USER_ARGS);
    }

    /**
     * Hide the picture for an item out of all items views
     *
     * @param unckecked a view representing the list item
     */
    public static void hideAvatarItem(View unckecked) {
        View avatar = unckecked.findViewById(R.id.list_item_helper_picker_avatar);
        avatar.setVisibility(View.GONE);
    }

    /**
     * true if the option "Needs Volunteer" should be checked by default
     * @return
     */
    private boolean needsVolunteer() {
        // When true this overrides every other default check in onCreateDialog.
        return getArguments().getBoolean(KEY_DEFAULT_SELECTED_NEED_VOLUNTEER);
    }


    /**
     * Instantiate a dialog fragment
     *
     * @param pickerType the picker type
     * @param selectedBelovedId the selected beloved id, if personal helpers are shown
     * @param defaultSelectedHelperId id of the person representing the helper we want to check by default
     * @param needVolunteer whether Need Volunteer option might be true
     * @param userArgs args to reinject into result callback methods
     * @return the configured HelperPickerDialogFragment
     */
    public static HelperPickerDialogFragment newInstance(int pickerType, long selectedBelovedId, String defaultSelectedHelperId, boolean needVolunteer, Bundle userArgs) {
        // Everything is passed through arguments rather than fields so it survives fragment
        // recreation.
        HelperPickerDialogFragment eventTypeDialogFragment = new HelperPickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_PICKER_TYPE, pickerType);
        args.putLong(KEY_SELECTED_BELOVED_ID, selectedBelovedId);
        args.putString(KEY_DEFAULT_SELECTED_HELPER_ID, defaultSelectedHelperId);
        args.putBoolean(KEY_DEFAULT_SELECTED_NEED_VOLUNTEER, needVolunteer);
        args.putBundle(KEY_USER_ARGS, userArgs);
        eventTypeDialogFragment.setArguments(args);
        return eventTypeDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (savedInstanceState != null) {
            // A saved selection wins over the default; an empty or missing one falls back to the
            // default id.
            mCurrentSelectedHelper = savedInstanceState.getString(KEY_CURRENT_SELECTED_HELPER_ID);
            if (TextUtils.isEmpty(mCurrentSelectedHelper)) {
                mCurrentSelectedHelper = getDefaultSelectedHelperId();
            }
        } else {
            mCurrentSelectedHelper = getDefaultSelectedHelperId();
        }


        // Prepare header view for Unassigned
        View headerUnassigned = getHeaderView(builder.getContext());
        // Header rows have no person to show, so the avatar is removed instead of left blank.
        hideAvatarItem(headerUnassigned);
        ((TextView) headerUnassigned.findViewById(R.id.list_item_helper_picker_name)).setText(builder.getContext().getString(R.string.helper_picker_dialog_unassigned));

        // Default check 'Unassigned'
        if (TextUtils.isEmpty(getDefaultSelectedHelperId()) && TextUtils.isEmpty(getDefaultSelectedHelperId())) {
            // Unassigned is checked only when no default helper id was given.
            checkItem(headerUnassigned, true);
        } else {
            checkItem(headerUnassigned, false);
        }


        // Prepare header view for Needs Volunteer
        View headerNeedsVolunteer = getHeaderView(builder.getContext());
        hideAvatarItem(headerNeedsVolunteer);
        ((TextView) headerNeedsVolunteer.findViewById(R.id.list_item_helper_picker_name)).setText(builder.getContext().getString(R.string.helper_picker_dialog_needs_volunteer));


        // Prepare header view for You
        View headerYou = getHeaderView(builder.getContext());
        // Load Global Me image
        AvatarCircleView circleView = (AvatarCircleView) headerYou.findViewById(R.id.list_item_helper_picker_avatar);
        // The own avatar is fetched off the main thread; the header text is set right away without
        // waiting for it.
        final YouLoader youLoader = new YouLoader(getActivity(), circleView);
        youLoader.execute();

        ((TextView) headerYou.findViewById(R.id.list_item_helper_picker_name)).setText(builder.getContext().getString(R.string.you));

        // Default check 'You', only if 'Needs Volunteer' is not selected
        if (!TextUtils.isEmpty(getDefaultSelectedHelperId()) &&
            getDefaultSelectedHelperId().equals(SessionController.getInstance().getPersonId())) {
            // You is checked only when the default id equals the session person's id.
            checkItem(headerYou, true);
        } else {
            checkItem(headerYou, false);
        }


        // Applied after the other defaults so Needs Volunteer always ends up the only checked
        // header.
        if (needsVolunteer()) {
            // 'Needs Volunteer' overrides any other default selection
            checkItem(headerUnassigned, false);
            checkItem(headerYou, false);
            checkItem(headerNeedsVolunteer, true);
        }



        // list of POSSIBLE options
        mAdapter = new ModuleHelperPickerAdapter(builder.getContext(), mCurrentSelectedHelper);
        // No click listener here; clicks go through onItemClick set on the ListView below.
        builder.setAdapter(mAdapter, null);

        // Create the dialog
        AlertDialog dialogListView = builder.create();

        mHelperList = dialogListView.getListView();
        mHelperList.setItemsCanFocus(false);
        // Single choice on the ListView itself; the visible checks are still set by hand in
        // onItemClick.
        mHelperList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mHelperList.setOnItemClickListener(this);

        // Add header view (Unassigned)
        mHelperList.addHeaderView(headerUnassigned, null, true);

        // Add header view (Needs Volunteers)
        mHelperList.addHeaderView(headerNeedsVolunteer, null, true);

        // Add header view (Me)
        mHelperList.addHeaderView(headerYou, null, true);


        // Helpers are loaded only for a real beloved id; the query must be ready before initLoader
        // calls onCreateLoader.
        if (getSelectedBelovedId() != -1L) {
            mHelperContactsQuery = HelperAdapter.prepareHelpersQuery(getSelectedBelovedId(), SessionController.getInstance().getPersonId());
            // Init Loader
            getLoaderManager().initLoader(HELPERS_LOADER_ID, null, this);
        }

        return dialogListView;
    }


    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader l = null;
        if (id == HELPERS_LOADER_ID) {
            // Unknown ids yield null, which the loader framework has to accept.
            l = OrmliteLoader.createLoader(getActivity(), Helper.class, mHelperContactsQuery, new HelperAdapter.HelperContactsPostProcessor());
        }
        return l;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Unclick all items
        int numberOfOptions = mHelperList.getChildCount();
        for (int i = 0; i < numberOfOptions; i++) {
            checkItem(mHelperList.getChildAt(i), false);
        }
        // Click cliked item
        checkItem(view, true);

        BaseArrayAdapter adapter;
        // For the three first positions
        // Position 0 is unassigned
        // Position 1 is needs volunteers
        // Position 2 is self
        switch (position) {
            // Header positions 0 to 2 match the addHeaderView order in onCreateDialog.
            case 0:
                mCurrentSelectedHelper = BaseCachedModel.INVALID_SERVER_ID;
                mCallback.onHelperPickedUnassignedAsked(getUserArgs());
                break;

            case 1:
                mCurrentSelectedHelper = BaseCachedModel.INVALID_SERVER_ID;
                mCallback.onHelperPickedNeedsVolunteerAsked(getUserArgs());
                break;

            case 2:
                mCurrentSelectedHelper = SessionController.getInstance().getPersonId();
                mCallback.onHelperPickedYouAsked(mCurrentSelectedHelper, getUserArgs());
                break;

            default:
                adapter = mAdapter;
                if (adapter != null) {
                    // Helper picked : this is a contact
                    Contact helper = (Contact) adapter.getItem(position - 3);
                    // A null item reports nothing, but the dialog is still dismissed.
                    if (helper != null) {
                        mCurrentSelectedHelper = helper.getContactForPersonId();
                        mCallback.onHelperPickedAsked(mCurrentSelectedHelper, getUserArgs());
                    }
                }
                break;
        }

        // Hide and destroy dialog automatically
        dismissAllowingStateLoss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Lets onCreateDialog restore the last pick instead of the default after recreation.
        outState.putString(KEY_CURRENT_SELECTED_HELPER_ID, mCurrentSelectedHelper);
        super.onSaveInstanceState(outState);
    }

    /**
     * Set the callback that will be notified whenever a choice is done and asked
     * @param callback the callback, or null to reset it
     */
    public void setCallback(Callback callback) {
        // Null goes back to the Fallback, keeping callback calls free of null checks.
        mCallback = (callback != null) ? callback : Fallback.INSTANCE;
    }


    @Override
    public void onLoadFinished(Loader loader, LoaderResult loaderResult) {
        if (loader.getId() == HELPERS_LOADER_ID) {
            // The post processor output is taken as the list of helper contacts that feeds the
            // adapter.
            List displayedHelperContacts = (List) loaderResult.mPostProcessResult;
            mAdapter.updateCollection(displayedHelperContacts);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {}




    /**
     * Exactly one of these methods runs for each pick, always with the userArgs given to
     * newInstance.
     */
    public interface Callback {
        /**
         * Please refer to 'newInstance()' to see userArgs
         */
        void onHelperPickedAsked(String helperContactId, Bundle userArgs);
        /**
         * Please refer to 'newInstance()' to see userArgs
         */
        void onHelperPickedNeedsVolunteerAsked(Bundle userArgs);
        /**
         * Please refer to 'newInstance()' to see userArgs
         */
        void onHelperPickedUnassignedAsked(Bundle userArgs);
        /**
         * Please refer to 'newInstance()' to see userArgs
         */
        void onHelperPickedYouAsked(String youHelperPersonId, Bundle userArgs);
    }

    /**
     * Empty callback
     */
    public static final class Fallback implements Callback {
        /**
         * Shared stateless instance; each method only logs a warning that no callback was set.
         */
        public static final Callback INSTANCE = new Fallback();

        @Override
        public void onHelperPickedAsked(String helperContactId, Bundle userArgs) {
            Log.w(TAG, "Fallback : onHelperPickedAsked()");
        }

        @Override
        public void onHelperPickedNeedsVolunteerAsked(Bundle userArgs) {
            Log.w(TAG, "Fallback : onHelperPickedNeedsVolunteerAsked()");
        }

        @Override
        public void onHelperPickedUnassignedAsked(Bundle userArgs) {
            Log.w(TAG, "Fallback : onHelperPickedUnassignedAsked()");
        }

        @Override
        public void onHelperPickedYouAsked(String youHelperPersonId, Bundle userArgs) {
            Log.w(TAG, "Fallback : onHelperPickedYouAsked()");
        }
    }







    
    /**
     * View Holder for Contacts
     */
    public static class ViewHolder {
        @BindView(R.id.list_item_helper_picker_avatar)
        public AvatarCircleView mAvatar;
        @BindView(R.id.list_item_helper_picker_name)
        public TextView mName;
        @BindView(R.id.list_item_helper_picker_check)
        public CheckedTextView mCheckBox;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
    
    /**
     * Shows helper contacts and checks the row whose person id matches the selection given at
     * construction.
     */
    public static class ModuleHelperPickerAdapter extends BaseArrayAdapter {

        /**
         * Fixed once built; later picks change the checks through onItemClick, not through this
         * value.
         */
        public final String mSelectedPerson;
        public ModuleHelperPickerAdapter(Context context, String selectedPersonId) {
            super(context);
            mSelectedPerson = selectedPersonId;
        }
        
        @Override
        public View getView(Object object, View convertView, ViewGroup parent) {
            final Contact helper = (Contact) object;
            final ViewHolder viewHolder;

            // Recycled rows carry their holder in the list_item_holder tag, which is set whenever
            // a row is inflated below.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag(R.id.list_item_holder);
            } else {
                convertView = inflate(R.layout.list_item_helper_picker);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(R.id.list_item_holder, viewHolder);
            }

            // Bind data
            viewHolder.mAvatar.load(helper.getAvatarMedium(), helper.getPersonLocalId());
            viewHolder.mName.setText(helper.getBestName());
            // TextUtils.equals treats two nulls as equal, so a null selection checks any contact
            // with a null person id.
            viewHolder.mCheckBox.setChecked(TextUtils.equals(mSelectedPerson, helper.getContactForPersonId()));

            return convertView;
        }
    }



    /**
     * AsyncTask loading Me icon and updating its view
     */
    public static class YouLoader extends AsyncViewTask {
        public final Context mContext;

        public YouLoader(Context context, View view) {
            super(view);
            mContext = context;
        }

        @Override
        public Object doInBackground(Object[] params) {
            Person you = null;
            try {
                // Any failure is reported and yields null, so onPostExecute leaves the avatar
                // untouched.
                you = SessionApi.getSessionUser(mContext);
            } catch (Exception e) {
                CareDroidBugReport.report("Error loading session user info", e);
            }
            return you;
        }

        @Override
        public void onPostExecute(Object result) {
            final Person you = (Person) result;
            if (you != null) {
                ((AvatarCircleView) getAttachedView()).load(you.getContact().getAvatarMedium(), you.getContact().getPersonLocalId());
            }
        }
    }

}
