/*
 * Debug screen listing CI-URIs, which are one deep-link URI per module URI pattern plus three home
 * views. A tester can open an entry, post it as a system notification, or edit it in place. When
 * the person segment loads, the fragment gives the person to the adapter and runs SetupCiurisTask
 * through Content's edit queue under SETUP_CIURIS. The task fills its own mCiuris, and a
 * ContentOperationEvent carrying that loader id copies the list into the adapter. Row taps and
 * link-text taps both end in onLinkClicked, which acts according to edit mode, the notification
 * checkbox and the URI scheme.
 */
package com.evvinex.caredroid.careapp.ui.modules.debug.ciuri;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.notification.NotificationManagerExt;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DebugCiuriFragment extends BaseFragment implements DebugCiuriAdapter.Callbacks {

    /**
     * Stores the URI as the argument BaseFragment reads. Retaining the instance keeps mSetupTask
     * and mAdapter across configuration changes, because onCreate is not repeated for a retained
     * fragment.
     */
    public static DebugCiuriFragment newInstance(Uri uri) {
        DebugCiuriFragment fragment = new DebugCiuriFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(arguments);

        fragment.setRetainInstance(true);

        return fragment;
    }

    public static final String TAG = DebugCiuriFragment.class.getSimpleName();

    /**
     * Each row adds its position to this base, so every row gets its own notification id and
     * PendingIntent request code.
     */
    public static final int BASE_NOTIFICATION_ID = Authorities.createNotificationId(TAG, "ciuri");
    /**
     * The same id starts the setup task and identifies its completion event in
     * onSetupTaskComplete.
     */
    public static final long SETUP_CIURIS = Authorities.createLoaderId(TAG, "setupCiuris");

    @BindView(R.id.debug_ciuri_list)
    public ListView mCiUriList;
    @BindView(R.id.module_debug_ciuri_edit_toolbar)
    public Toolbar mToolbar;
    @BindView(R.id.debug_ciuri_notification)
    public CheckBox mShowNotification;

    public SetupCiurisTask mSetupTask;
    public DebugCiuriAdapter mAdapter;
    /**
     * Starts as the fallback so mCallback is usable before setCallback runs in onCreate.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    /**
     * Toggled by the toolbar edit item; while true, the next link tap opens the edit dialog
     * instead of the URI and clears the flag.
     */
    public boolean mIsEditMode;

    /**
     * Whole-row taps go to the same handler as taps on the link text.
     */
    @OnItemClick(R.id.debug_ciuri_list)
    public void onCiurlClicked(AdapterView<?> parent, View view, int position, long id) {
        onLinkClicked(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per retained instance; it captures the fragment URI, from which run reads the
        // person id.
        mSetupTask = new SetupCiurisTask(getActivity(), getUri(), content());
        mAdapter = new DebugCiuriAdapter(getActivity(), R.layout.list_item_debug_ciuri, R.id.debug_ciuri_link, new ArrayList<String>(), this);

        // Casting a parent that is not a ModuleCallback throws ClassCastException, while a null
        // parent makes setCallback fall back to the no-op callback.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_debug_ciuris;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Runs on every view creation, but the adapter and its items persist across these because
        // they are created in onCreate.
        mCiUriList.setAdapter(mAdapter);
        mToolbar.inflateMenu(R.menu.toolbar_viewer);
        // Only the edit action from the viewer menu is offered; delete is hidden.
        mToolbar.getMenu().findItem(R.id.menu_edit).setVisible(true);
        mToolbar.getMenu().findItem(R.id.menu_delete).setVisible(false);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation asks the module host to close with a cancelled edit result for
                // everyone.
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forEveryone().build());
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean isHandled = false;

                if (item.getItemId() == R.id.menu_edit) {
                    isHandled = true;
                    // The hint appears only when entering edit mode, because it is checked before
                    // the flag flips.
                    if (!mIsEditMode) {
                        CareDroidToast.showText(getActivity(),
                                                "Tap the ciuri you want to edit",
                                                CareDroidToast.Style.INFO,
                                                0);
                    }
                    mIsEditMode = !mIsEditMode;
                }

                // Items other than edit return false, leaving them unhandled here.
                return isHandled;
            }
        });

        return view;
    }

    @Override
    public void onSegmentPeopleLoaded(Person person) {
        super.onSegmentPeopleLoaded(person);

        // The person is set before the list reloads so the notification buttons of the upcoming
        // rows have a person to check.
        mAdapter.mPerson = person;
        // Reruns the setup task on every person load; the task clears its previous results at the
        // start of run.
        Content.get().edit().perform(SETUP_CIURIS, mSetupTask, null);
    }

    // INTERNAL

    @Subscribe
    public void onSetupTaskComplete(ContentOperationEvent event) {
        // Other content operations that post this event type are ignored by comparing the loader
        // id.
        if (event.mLoaderId == SETUP_CIURIS) {
            // A snapshot of the task's results replaces everything the adapter showed before,
            // including edits made in the dialog.
            List<String> ciuris = new ArrayList<String>();
            ciuris.addAll(mSetupTask.mCiuris);

            mAdapter.clear();
            mAdapter.addAll(ciuris);
        }
    }

    // Click listeners

    @Override
    public void onLinkClicked(final int position) {
        // In edit mode a tap opens the editor for that row and leaves edit mode, so editing
        // another row needs the edit item pressed again.
        if (mIsEditMode) {
            mIsEditMode = false;
            showDialog(position);
        } else {
            Uri uri = Uri.parse(mAdapter.getItem(position));
            if (mShowNotification.isChecked()) {
                // Example: tapping row 3 uses BASE_NOTIFICATION_ID + 3 both as the notification id
                // and as the PendingIntent request code.
                final int id = BASE_NOTIFICATION_ID + position;
                final NotificationManagerExt manager = NotificationManagerExt.getInstance();
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), "channel_debug");
                builder.setSmallIcon(R.drawable.ic_launcher);
                // The intent carries only the URI as data, with no action or component, and
                // FLAG_ONE_SHOT lets the PendingIntent be sent once.
                builder.setContentIntent(PendingIntent.getActivity(getContext(),
                                                                   id,
                                                                   (new Intent()).setData(uri),
                                                                   PendingIntent.FLAG_ONE_SHOT));
                builder.setContentTitle("Ci-Uri Notification");
                builder.setContentText(uri.toString());
                builder.setAutoCancel(true);
                manager.notify(id, builder);
            } else if ("caredroid".equals(uri.getScheme())) {
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
                                                       .withModuleResultUri(uri)
                                                       .forEveryone()
                                                       .on("home")
                                                       .build());
            } else {
                // Any other scheme is handed to the system as ACTION_VIEW; if no activity can
                // handle it, startActivity throws ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            }
        }
    }

    /**
     * Null maps to the fallback so mCallback is never null.
     */
    public void setCallback(ModuleCallback callback) {
        mCallback = callback != null
                    ? callback
                    : ModuleCallback.Fallback.INSTANCE;
    }

    public void showDialog(final int position) {
        LayoutInflater themedInflater = CareDroidTheme.from(getActivity());

        View contentView = themedInflater.inflate(R.layout.dialog_debug_ciuri, null);
        final EditText actionText = (EditText) contentView.findViewById(R.id.debug_ciuri_dialog_value);
        // Prefills the field with the current text at this position; an empty value leaves the
        // field blank.
        String value = mAdapter.getItem(position);

        if (!TextUtils.isEmpty(value)) {
            actionText.setText(value);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(contentView);
        builder.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Edits mItems, which is the list the adapter displays, then notifyDataSetChanged
                // redraws the rows. The change lives only in memory and is replaced when the task
                // reloads the list.
                mAdapter.mItems.set(position, actionText.getText().toString());
                mAdapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Builds the CI-URI strings. run refills mCiuris in place, and the fragment reads that list
     * after the completion event, so one instance serves every reload.
     */
    public static final class SetupCiurisTask implements RunnableExt {

        public final Uri mUri;
        public final Content mContent;

        /**
         * After each run it holds the sorted module URIs followed by the three home URIs.
         */
        public List<String> mCiuris;

        public SetupCiurisTask(Context context, Uri uri, Content content) {
            mCiuris = new ArrayList<String>();
            context.getApplicationContext();
            mUri = uri;
            mContent = content;
        }

        @Override
        public void run() throws Exception {
            mCiuris.clear();

            // Person ids 0 and -1 are both treated as absent and replaced by the session's person.
            long personId = ModuleUri.getPersonId(mUri);
            Person people;

            if (personId != 0 && personId != -1) {
                people = OrmLiteUtils.queryPersonById(personId);
            } else {
                people = OrmLiteUtils.queryPersonById(SessionController.getInstance().getPersonId());
            }

            // One CI-URI is produced for each URI pattern the module resolver matcher knows.
            Uri[] uris = ModulesProvider.getInstance().getModuleResolverMatcher().getUris();

            ArrayList<String> moduleCiuris = new ArrayList<String>();

            for (Uri uri : uris) {
                try {
                    // The config is only used when the third path segment is a wildcard and needs
                    // a model class.
                    ModuleConfig config = ModulesProvider.getInstance().getResolver(uri).getConfig();

                    ModuleCiUri ciUriBuilder = ModuleCiUri.newBuilder();

                    int index = 0;
                    // The pattern's authority becomes the first segment, followed by its path
                    // segments with wildcards filled in.
                    ciUriBuilder.segment(uri.getAuthority());
                    for (String segment : uri.getPathSegments()) {
                        // index is 1-based over path segments, so case 1 is the first path segment
                        // after the authority.
                        index++;
                        if (TextUtils.equals(segment, "*")) {
                            switch (index) {
                            case 1:
                                // Module
                                if (TextUtils.equals(ModuleCiUri.getSegment(uri, 0), "make_offer")) {
                                    ciUriBuilder.segment("offer_28");
                                } else {
                                    ciUriBuilder.segment(people.getId());
                                }
                                break;
                            case 3:
                                // Item: the most recent non-deleted model, if the module has a model class
                                if (config.getModelClass() != null) {
                                    BaseDaoImpl dao = mContent.getBaseDao(config.getModelClass());
                                    QueryBuilder builder = dao.queryBuilder();
                                    // Ordering by _id descending and taking the first row picks
                                    // the newest local row that has a server id set and is not
                                    // deleted.
                                    builder.orderBy("_id", false);
                                    builder.where().isNotNull("id").and().eq("is_deleted", false);
                                    BaseCachedModel firstCachedModel = (BaseCachedModel) dao.queryForFirst(builder.prepare());
                                    if (firstCachedModel != null) {
                                        ciUriBuilder.segment(firstCachedModel.getId());
                                    } else {
                                        // With no matching row, the literal "*" stays, and the
                                        // adapter shows that URI in the report colour.
                                        ciUriBuilder.segment(segment);
                                    }
                                }

                                // When the config has no model class, nothing is appended for this
                                // segment, so the built URI has one segment fewer than the
                                // pattern.
                                break;
                            // Wildcards at any other position are copied through unchanged.
                            default:
                                ciUriBuilder.segment(segment);
                                break;
                            }
                        } else {
                            ciUriBuilder.segment(segment);
                        }
                    }

                    moduleCiuris.add(ciUriBuilder.build().toString());
                } catch (Exception e) {
                    throw e;
                }
            }
            // Only the module URIs are sorted; the home URIs follow them in the fixed order tips,
            // inbox, profile.
            Collections.sort(moduleCiuris);
            mCiuris.addAll(moduleCiuris);

            List<String> homeCiuris = new ArrayList<String>();
            // Home URIs use the current person's local id from settings, not the person queried
            // above.
            long currentPersonLocalId = SettingsController.getInstance().getCurrentPersonLocalId();
            homeCiuris.add(ModuleUri.performActionView().withParameter("view", "tips").forPerson(currentPersonLocalId)
                    .on("home").build().toString());
            homeCiuris.add(ModuleUri.performActionView().withParameter("view", "inbox").forPerson(currentPersonLocalId)
                    .on("home").build().toString());
            homeCiuris.add(ModuleUri.performActionView().withParameter("view", "profile").forPerson(currentPersonLocalId)
                    .on("home").build().toString());
            mCiuris.addAll(homeCiuris);
        }
    }
}
