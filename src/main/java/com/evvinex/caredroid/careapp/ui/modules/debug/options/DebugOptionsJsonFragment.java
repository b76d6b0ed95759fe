/*
 * Lets a user edit the stored options record as raw JSON, save it to the metadata table and pass
 * it to the options controller. Each time segment people load, loadOptions starts a restore of the
 * Metadata row whose type is "options". The result comes back as a RestoreContentEvent to
 * onOptionsLoaded, which keeps the row in mMetadata and shows its value pretty-printed. A text
 * watcher parses every edit as Options and enables save only when parsing succeeds. Save and
 * cancel both end in exit, which asks the parent module to close.
 */
package com.evvinex.caredroid.careapp.ui.modules.debug.options;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.OptionsController;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Options;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.dao.MetadataDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.SimpleTextWatcher;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;

public class DebugOptionsJsonFragment extends BaseFragment {

    public static final String                  TAG                 = DebugOptionsJsonFragment.class.getSimpleName();

    /**
     * Built from TAG; it both starts the metadata restore and picks that result out among
     * RestoreContentEvents.
     */
    public static final long                    METADATA_LOADER_ID  = Authorities.createLoaderId(TAG, "metadata.loader.id");

    @BindView(R.id.debug_options_json_edit)
    public EditText                             mOptionsJsonEdit;

    @BindView(R.id.module_cancel_save_control_save_bton)
    public LinearLayout                         mSaveButton;


    /**
     * Row from the last successful restore; while it is null, save writes nothing.
     */
    public Metadata mMetadata;

    /**
     * Starts as the fallback, so exit works even before onCreate runs.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    @OnClick(R.id.module_cancel_save_control_cancel_bton)
    public void onCancelButtonClicked() {
        exit();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Parses on every edit; text the cache Gson cannot parse as Options disables save and dims
        // it to half alpha.
        mOptionsJsonEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    GsonFactory.getCacheFactory()
                               .fromJson(mOptionsJsonEdit.getText().toString(), Options.class);
                    mSaveButton.setEnabled(true);
                    mSaveButton.setAlpha(1f);
                } catch (Exception ex) {
                    mSaveButton.setEnabled(false);
                    mSaveButton.setAlpha(0.5f);
                }
            }
        });

        return rootView;
    }

    @Subscribe
    public void onOptionsLoaded(RestoreContentEvent event) {
        // Events from other loaders and failed restores leave mMetadata unchanged.
        if (event.mLoaderId != METADATA_LOADER_ID || !event.isSuccess()) {
            return;
        }

        // Load the metadata grabbed
        mMetadata = (Metadata) event.mContent;

        // mMetadata has already been replaced at this point, possibly with null; the editor text
        // is left as it was.
        if (mMetadata == null || TextUtils.isEmpty(mMetadata.getValue())) {
            return;
        }

        // Parses, then re-serializes with a fresh pretty-printing Gson, so the editor shows
        // indented JSON whatever the stored layout; setText also fires the watcher, which sets the
        // save button state.
        Options options = GsonFactory.getCacheFactory().fromJson(mMetadata.getValue(), Options.class);
        mOptionsJsonEdit.setText(new GsonBuilder().setPrettyPrinting().create().toJson(options, Options.class));
    }

    @OnClick(R.id.module_cancel_save_control_save_bton)
    public void onSaveButtonClicked() {
        // Without a restored row nothing is written, but the module still closes.
        if (mMetadata != null) {
            String jsonString = mOptionsJsonEdit.getText().toString();
            mMetadata.setValue(jsonString);

            try {
                content().getBaseDao(Metadata.class).update(mMetadata);

                // Empty text is stored as is, and null is passed to the controller without
                // parsing.
                Options options = null;
                if (!TextUtils.isEmpty(jsonString)) {
                    options = GsonFactory.getCacheFactory().fromJson(jsonString, Options.class);
                }

                OptionsController.getInstance().update(options);

            } catch (Exception ex) {
                CareDroidToast.showText(getContext(), "Failed to set options", CareDroidToast.Style.ALERT, 0);
            }
        }

        // Runs whether or not the save succeeded.
        exit();
    }

    @Override
    public void onSegmentPeopleLoaded(Person activePerson) {
        super.onSegmentPeopleLoaded(activePerson);
        loadOptions();
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_debug_options_json;
    }



    private void loadOptions() {
        try {
            // Skips starting a second restore while one with the same ID is still running.
            if (!Content.get().edit().isLoading(METADATA_LOADER_ID)) {
                Content content = content();
                MetadataDao dao = (MetadataDao) content.getBaseDao(Metadata.class);

                QueryBuilder queryBuilder = dao.queryBuilder();
                queryBuilder.where().eq("type", "options");

                content.edit().restore(METADATA_LOADER_ID, Metadata.class, queryBuilder, null);
            }
        } catch (SQLException ex) {
            // Query failures are sent to the bug report, not shown to the user.
            CareDroidBugReport.report("Failed to query metadata", ex);
        }
    }

    private void exit() {
        mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forEveryone().build());
    }

    /**
     * Null maps to the fallback, so mCallback is never null.
     */
    public void setCallback(ModuleCallback callback) {
        if (callback == null) {
            callback = ModuleCallback.Fallback.INSTANCE;
        }
        mCallback = callback;
    }

    /**
     * Stores the module URI under the base class's argument key and retains the instance across
     * configuration changes, so mMetadata survives them.
     */
    public static DebugOptionsJsonFragment newInstance(Uri fragmentUri) {
        DebugOptionsJsonFragment debugOptionsJsonFragment = new DebugOptionsJsonFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, fragmentUri);
        debugOptionsJsonFragment.setArguments(args);
        debugOptionsJsonFragment.setRetainInstance(true);

        return debugOptionsJsonFragment;
    }

}
