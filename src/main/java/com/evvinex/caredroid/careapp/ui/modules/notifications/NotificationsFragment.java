/*
 * Shows the notification center list, marks notifications read and asks the parent module to open
 * or close things. onActivityCreated sets up the adapter and query and starts the list loader,
 * whose post-processed result fills the adapter and switches between the list and a no-content
 * label. A tap marks that notification read through MarkNotificationReadTask and, for tappable
 * ones with an item path, asks the parent to close the bottom sheet and open the item on home.
 * Back or the toolbar's navigation first marks all notifications read and closes the module only
 * when that task reports back, with mExiting carrying the exit request through saved state.
 */
package com.evvinex.caredroid.careapp.ui.modules.notifications;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.model.dao.NotificationDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends BaseFragment implements
    LoaderManager.LoaderCallbacks<LoaderResult>,
    AdapterView.OnItemClickListener,
    MarkNotificationReadTask.Listener {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Variables
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static final String TAG = NotificationsFragment.class.getSimpleName();
    public static final int NOTIFICATIONS_LIST_LOADER_ID = Authorities.createLoaderId(TAG, "notificationsListLoader");
    public static final int NOTIFICATIONS_LOADER_ID = Authorities.createLoaderId(TAG, "notificationsUpdater");
    public static final String KEY_EXITING = Authorities.createKeyConst(TAG, "exiting");

    @BindView(R.id.bs_toolbar)
    public Toolbar mToolbar;

    /**
     * Set when the user asks to leave; onNotificationsMarkedAsRead closes the module only while it
     * is true.
     */
    public boolean mExiting;
    public final ListViewScrollableContainer mListViewScrollableContainer;
    public ListView mNotificationsList;
    public NotificationsAdapter mNotificationsAdapter;
    public TextView mNotificationsNoContentTextView;
    public ModuleCallback mModuleCallback;
    public PreparedQuery<Notification> mNotificationsQuery;
    /**
     * Non-null while a mark-read task runs; it doubles as the guard that lets only one task run at
     * a time.
     */
    public MarkNotificationReadTask mMarkNotificationReadTask;

    //endregion

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Constructors
    ////////////////////////////////////////////////////////////////////////////////////////////////

    {
        mListViewScrollableContainer = new ListViewScrollableContainer();
        mExiting = false;
        // Starts with the fallback callback, and setCallback swaps null for it too, so
        // mModuleCallback is never null.
        mModuleCallback = ModuleCallback.Fallback.INSTANCE;
    }

    //endregion

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Methods
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @NonNull
    public ListView getListView() {
        return mNotificationsList;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_notifications;
    }

    @NonNull
    public static NotificationsFragment newInstance(@NonNull Uri ciUri) {
        return setupInstance(new NotificationsFragment(), ciUri);
    }

    @NonNull
    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mListViewScrollableContainer;
    }

    /**
     * While a task is still running this call does nothing, so a second tap in quick succession
     * does not mark its notification read.
     */
    public void markNotificationRead(@Nullable String uid) {
        if (mMarkNotificationReadTask == null) {
            mMarkNotificationReadTask = new MarkNotificationReadTask(getContext(), this);
            mMarkNotificationReadTask.execute(uid);
        }
    }

    private void setCallback(ModuleCallback callback) {
        mModuleCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    private void markAllNotificationsRead() {
        // Perform an update against all unread notifications.
        if (mMarkNotificationReadTask == null) {
            mMarkNotificationReadTask = new MarkNotificationReadTask(getContext(), this);
            // execute() with no uid makes the task confirm every notification.
            mMarkNotificationReadTask.execute();
        }
    }

    private void markAllUntappableNotificationsAsRead() {
        try {
            final NotificationDao notificationDao = content().getBaseDao(Notification.class);
            final UpdateBuilder<Notification, Long> updateBuilder = notificationDao.updateBuilder();
            updateBuilder.updateColumnValue("confirmed", true)
                .where().eq("icon", "shared");
            content().edit().update(NOTIFICATIONS_LOADER_ID, Notification.class, updateBuilder.prepare());

        } catch (SQLException e) {
            String msg = "Error while trying to perform action for all notifications";
            CareDroidBugReport.report(msg, e);
        }
    }

    private void exitAsked() {
        // The flag is set before starting the task, so if a task started by a tap is already
        // running, its completion still triggers the close even though no new task starts.
        mExiting = true;
        markAllNotificationsRead();
    }

    private void trackPageView() {
        Analytics.getInstance().trackModuleViewed("Notification center", ModuleUri.isEveryone(getUri()));
    }

    //endregion

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region LoaderCallbacks
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        // Only the list loader is built here; any other id returns null.
        if (id == NOTIFICATIONS_LIST_LOADER_ID) {
            loader = OrmliteLoader.createLoader(getActivity(), Notification.class,
                mNotificationsQuery,
                new NotificationsAdapter.NotificationAvatarPostProcessor());

            // Makes an empty list visible while the first load runs; getView() is null before the
            // view exists.
            if (getView() != null && mNotificationsList.getChildCount() == 0) {
                mNotificationsList.setVisibility(View.VISIBLE);
            }
        }
        return loader;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader loader, LoaderResult result) {
        if (loader.getId() == NOTIFICATIONS_LIST_LOADER_ID) {
            final List<ExpandedNotification> list;
            // mPostProcessResult is the AdapterResult built by NotificationAvatarPostProcessor,
            // hence the unchecked cast.
            list = (List<ExpandedNotification>) result.mPostProcessResult;
            mNotificationsAdapter.updateCollection(list);

            if (ensureView()) {
                // Show "No content" text field:
                boolean noContent = result.mCount <= 0L;

                // Make sure the label is visible only if the notification list is
                // empty.
                ViewUtils.toggleVisibility(noContent, mNotificationsNoContentTextView);
                ViewUtils.toggleVisibility(!noContent, mNotificationsList);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {}

    //endregion

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region BaseFragment
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Initialize the list adapter and start loading:
        mNotificationsAdapter = new NotificationsAdapter(getActivity());
        mNotificationsList.setAdapter(mNotificationsAdapter);
        mNotificationsQuery = NotificationsAdapter.prepareQuery();
        // The query must be set before initLoader, because onCreateLoader passes
        // mNotificationsQuery to the loader.
        getLoaderManager().initLoader(NOTIFICATIONS_LIST_LOADER_ID, null, this);
    }

    @Override
    public boolean onBackButtonPressed() {
        exitAsked();
        // Back is consumed here; the actual close waits for the mark-all task to finish.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A parent fragment that is not a ModuleCallback makes this cast throw; no parent gives
        // null, which setCallback replaces with the fallback.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        if (savedInstanceState != null) {
            // Restores whether an exit had been requested before the state was saved.
            mExiting = savedInstanceState.getBoolean(KEY_EXITING);
        }

        mNotificationsNoContentTextView = view.findViewById(R.id.notifications_no_content_text);
        mNotificationsList = view.findViewById(R.id.notifications_content_list);
        mNotificationsList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        mNotificationsList.setOnItemClickListener(this);
        mListViewScrollableContainer.setScrollableView(mNotificationsList);
        mToolbar.setNavigationOnClickListener(v -> exitAsked());

        trackPageView();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the list loader together with the views it fills.
        getLoaderManager().destroyLoader(NOTIFICATIONS_LIST_LOADER_ID);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View clickedView, int positionInList, long childId) {
        final ExpandedNotification expandedNotification = mNotificationsAdapter.getItem(positionInList);
        final Notification notification = expandedNotification.getNotification();

        // Always mark notification as read.
        markNotificationRead(notification.getId());

        // If this is an "Untappable" notification, stop there.
        if (!NotificationsAdapter.isTappable(notification.getIcon())) return;

        // Otherwise, we build a ci-uri
        final String uri = notification.getItemPath();
        if (!TextUtils.isEmpty(uri)) {
            // fromItemPath turns the stored item path into the ci-uri used both for the analytics
            // event and for the nested open action; an empty path means the tap only marks the
            // notification read.
            final Uri ciUri = ModuleCiUri.fromItemPath(uri);
            trackNotificationPanelItemClick(ciUri);

            // Close the bottom sheet, then open the item from home
            mModuleCallback.onModuleActionAsked(
                ModuleUri.performActionView("close_bottom_sheet")
                    .withModuleResultUri(
                        ModuleUri.performActionCiUri(ciUri.toString())
                            .forPerson(getUri())
                            .build())
                    .forPerson(getUri())
                    .on("home")
                    .build());
        }
    }

    @Override
    public void onNotificationsMarkedAsRead() {
        // Cleared first so later taps or exits can start a new task.
        mMarkNotificationReadTask = null;
        // Only an exit request turns this callback into closing the module; after a tap it just
        // frees the guard.
        if (mExiting) {
            mExiting = false;
            ModuleUri moduleUri;
            final String open = "open_bottom_sheet";
            // If the fragment was opened through an "open_bottom_sheet" action the sheet is
            // closed; otherwise the module reports an edit closed as cancelled.
            if (ModuleUri.getActionParameters(getUri()).contains(open)) {
                moduleUri = ModuleUri.performActionView("close_bottom_sheet");
            } else {
                moduleUri = ModuleUri.performActionEditCloseCancelled();
            }
            mModuleCallback.onModuleActionAsked(moduleUri.forPerson(getUri()).on("notifications").build());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the exit request with the fragment state; onCreateView reads it back.
        outState.putBoolean(KEY_EXITING, mExiting);
        super.onSaveInstanceState(outState);
    }

    /**
     * Sends a Notification analytics event typed by the target module's config. A missing resolver
     * or config is reported with a fresh Exception for its stack trace and sends nothing; a
     * JSONException is swallowed and also sends nothing.
     */
    public void trackNotificationPanelItemClick(@Nullable Uri ciUri) {
        if (ciUri == null) return;

        ModuleResolver resolver = ModulesProvider.getInstance().getResolver(ciUri);
        if (resolver == null) {
            CareDroidBugReport.report("No ModuleResolver for ci-uri: " + ciUri, new Exception());
            return;
        }
        ModuleConfig config = resolver.getConfig();
        if (config == null) {
            CareDroidBugReport.report("No ModuleConfig for ci-uri: " + ciUri, new Exception());
            return;
        }
        try {
            JSONObject eventData = new JSONObject();
            eventData.put("Type", config.getAnalyticsType());
            eventData.put("Source", "CZ notification center");
            Analytics.getInstance().trackEvent("Notification", eventData);
        } catch (JSONException e) {}
    }

    //endregion
}
