/*
 * Read-only screen for one note. onCreate builds and prepares the single-note query,
 * onActivityCreated starts a loader with it, and onLoadFinished either shows the first matching
 * note with its author's name, avatar and update time or, when nothing matches, asks the module
 * callback to close. Toolbar actions lead to edit, to close, or to a delete confirmation that runs
 * NoteDeleteAction. A completed, successful notes sync for the same person restarts the loader so
 * the shown note is refreshed.
 */
package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.sync.NotesSyncEvent;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.ExpandedNote;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class NoteViewerFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {

    // Fields
    public static final String TAG = NoteViewerFragment.class.getSimpleName();
    /**
     * Derived from the fragment tag and a fixed name; every loader call in this class uses this
     * id.
     */
    public static final int NOTE_DETAIL_LOADER_ID = Authorities.createLoaderId(TAG, "noteDetailLoader");

    /**
     * Built once in onCreate and read by onCreateLoader, so it must exist before the loader is
     * first initialised.
     */
    public PreparedQuery<Note> mNotePreparedQuery;
    public QueryBuilder<Note, Long> mNoteQuery;
    /**
     * Set on each successful load; delete requests are ignored while it is still null.
     */
    public ExpandedNote mExNote;
    public View mContent;

    /**
     * Kept non-null: setCallback swaps in the fallback whenever it is given null.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    // Views
    @BindView(R.id.module_note_viewer_body) public TextView mNoteBody;
    @BindView(R.id.module_note_viewer_last_author) public TextView mNoteLastAuthor;
    @BindView(R.id.module_note_viewer_last_updated_at) public TextView mNoteLastUpdatedAt;
    @BindView(R.id.module_note_viewer_last_author_avatar_image) public AvatarCircleView mAuthorView;
    @BindView(R.id.module_note_viewer_toolbar) public Toolbar mToolbar;

    public NoteViewerFragment() {
        // Do nothing.
    }

    public static NoteViewerFragment newInstance(Uri uri) {
        NoteViewerFragment fragment = new NoteViewerFragment();

        final Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_note_viewer;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mContent = super.onCreateView(inflater, container, savedInstanceState);

        // Relies on super.onCreateView having bound mToolbar to the inflated layout.
        mToolbar.inflateMenu(R.menu.toolbar_viewer);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation is sent as a cancelled edit-close action addressed to everyone.
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forEveryone().build());
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        onDeleteItemAsked();
                        return true;

                    case R.id.menu_edit:
                        // The edit URI reuses the person and the note id from this screen's URI
                        // under the notes module name.
                        mCallback.onModuleActionAsked(ModuleUri.performActionEdit().forPerson(getUri()).on(Config.CIURI_NOTES).withId(getUri()).build());
                        return true;

                    default:
                        return false;
                }
            }
        });

        return mContent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The queries below are built here, before onActivityCreated starts the loader that reads
        // mNotePreparedQuery; because the instance is retained they are built once, while the
        // loader is destroyed and restarted with each view.
        super.onCreate(savedInstanceState);
        //build the query for the viewed note
        mNoteQuery = NoteQuery.buildNoteViewQuery(Content.get(), getUri());
        //prepare a query for passing to the loader
        mNotePreparedQuery = NoteQuery.getPreparedNoteViewQuery(mNoteQuery);
        setHasOptionsMenu(true);
        // The parent fragment serves as the module callback; with no parent the fallback callback
        // is used.
        setCallback((ModuleCallback) getParentFragment());
        Analytics.getInstance().trackModuleEvent("Item viewed", "Note");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getLoaderManager().initLoader(NOTE_DETAIL_LOADER_ID, null, this);
    }

    @Override
    public void onDestroyView() {
        // Destroyed with the view so that a recreated view gets a fresh loader from
        // onActivityCreated.
        getLoaderManager().destroyLoader(NOTE_DETAIL_LOADER_ID);
        super.onDestroyView();
    }

    private void updateNoteInfo(final Context context, Note note) {
        if (note == null) { return; }

        // Looks the author up on each load; if no contact is found, the expanded note carries a
        // null author.
        mExNote = NoteQuery.getExpandedNote(note);

        mNoteBody.setText(note.getBody());
        mNoteLastAuthor.setText(mExNote.getNameOfLastUpdatingAuthor(context));
        mNoteLastUpdatedAt.setText(mExNote.mParent.lastUpdatedAtPhrase(context));
        mAuthorView.load(mExNote.getAvatarOfLastUpdatingAuthor(), mExNote.getAvatarOfLastUpdatingAuthorId());
    }

    // QUERY LOADERS

    @Override
    @UiThread
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        Loader<LoaderResult> loader = null;

        // Any other id yields null.
        if (id == NOTE_DETAIL_LOADER_ID) {
            //noinspection unchecked
            loader = Content.get().getBaseDao(Note.class).getSessionListLoader(getActivity(), mNotePreparedQuery, true);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult loaderResult) {
        if (loader.getId() == NOTE_DETAIL_LOADER_ID) {

            //noinspection unchecked
            final ArrayList<Note> notes = (ArrayList<Note>) loaderResult.mRaw;

            // No row means the note is gone, for example deleted or marked is_deleted, so the
            // screen closes instead of showing stale text.
            if (notes == null || notes.isEmpty()) {
                mCallback.onModuleActionAsked(ModuleUtils.makeDefaultCloseUri(getUri()));
                return;
            }

            // The query targets one id, so only the first row is shown.
            updateNoteInfo(getActivity(), notes.get(0));
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Do nothing.
    }

    private void onDeleteItemAsked() {
        // Before the first load there is no title to confirm against, so delete requests are
        // ignored.
        if (mExNote == null || mExNote.mParent == null) { return; }

        showConfirmationDialog(mExNote.mParent.getTitle(), getString(R.string.delete_confirmation_dialog_note));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Options-menu delete goes through the same confirmation as the toolbar item; every item
        // is then passed on to the base class.
        if (item.getItemId() == R.id.menu_delete) {
            onDeleteItemAsked();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfirmationDialogOK() {
        super.onConfirmationDialogOK();
        // Deletion starts only after the user confirms, using the same URI and callback as this
        // screen.
        new NoteDeleteAction(getBaseActivity(), getUri(), mCallback).start(Note.class);
    }

    @Subscribe
    public void onSyncNotesChanged(NotesSyncEvent event) {
        String syncLog = "onSyncNotesChanged(): event: " + event;

        // If the sync has been completed successfully for this person, we reload the note.
        if ((event.mProgress == 100) && CareDroidException.isSuccess(event.mResult) && (event.mLocalId == ModuleUri.getPersonId(getUri()))) {
            getLoaderManager().restartLoader(NOTE_DETAIL_LOADER_ID, null, this);
        }
    }

    public void setCallback(ModuleCallback callback) {
        mCallback = (callback == null) ? ModuleCallback.Fallback.INSTANCE : callback;
    }
}
