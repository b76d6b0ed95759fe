/*
 * Supplies a grid with one cell per note in a NoteQuery.AdapterResult, and tells the grid when
 * that collection changes. PostProcessor turns a raw loader result into expanded notes through
 * NoteQuery.getExpandedNoteResults. updateCollection stores that result in mResults, which
 * getCount, getItem and getView all read. getView binds each cell through a ViewHolder cached on
 * the cell, so recycled cells skip the view lookups.
 */
package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.ui.common.StatusUIHelper;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.modules.common.ExpandedNote;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.ui.view.ScaleTextView;

import java.util.List;

/**
 * Notes grid view adapter.
 */
public class NotesAdapter extends BaseAdapter implements AdapterExt<NoteQuery.AdapterResult> {
    /**
     * Post processor.
     */
    public static class PostProcessor implements LoaderResult.PostLoaderProcessor<List<Note>> {
        @Override
        public Object postQueryProcessor(LoaderResult param) {
            // NotesFragment hands this processor to its loader and later casts
            // loaderResult.mPostProcessResult to NoteQuery.AdapterResult, so what this returns has
            // to be of that type.
            return NoteQuery.getExpandedNoteResults(param);
        }
    }

    /**
     * View holder.
     */
    public static class ViewHolder {
        /**
         * Views of one grid cell, looked up once when the cell is inflated so later rebinds of a
         * recycled cell skip findViewById.
         */
        public ScaleTextView noteBody;
        public TextView noteTitle;
        public RelativeLayout noteLockedLayout;
        public TextView noteLastAuthor;
        public TextView noteLastUpdatedAt;
        public AvatarCircleView avatarView;
        public View statusIndicator;
        public TextView statusText;

        /**
         * Each cast assumes the list_item_note layout uses these view types for these ids; a
         * different view type fails here with a ClassCastException.
         */
        public ViewHolder(View view) {
            noteBody = (ScaleTextView) view.findViewById(R.id.list_item_note_body);
            noteTitle = (TextView) view.findViewById(R.id.list_item_note_title);
            noteLockedLayout = (RelativeLayout) view.findViewById(R.id.list_item_note_locked_layout);
            noteLastAuthor = (TextView) view.findViewById(R.id.list_item_note_last_author);
            noteLastUpdatedAt = (TextView) view.findViewById(R.id.list_item_note_last_updated_at);
            avatarView = (AvatarCircleView) view.findViewById(R.id.list_item_note_last_author_avatar_image);
            statusIndicator = view.findViewById(R.id.list_item_note_status_indicator);
            statusText = (TextView) view.findViewById(R.id.list_item_note_status_message);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////

    public final Context mContext;
    /**
     * Used only by getView to inflate new cells.
     */
    public final LayoutInflater mInflater;

    // Results
    public NoteQuery.AdapterResult mResults;

    ///////////////////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////////////////

    public NotesAdapter(Context context) {
        mContext = context;
        mInflater = CareDroidTheme.from(context);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Adapter implementation
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public int getCount() {
        // A null mResults, before the first load or after updateCollection(null), reports zero
        // cells so the grid draws nothing.
        return mResults != null ? mResults.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes whenever the order of the results
        // changes.
        return position;
    }

    @Override
    public ExpandedNote getItem(int position) {
        // A position at or past the end yields null instead of throwing, which is why the
        // fragment's click handlers check for null.
        return position < mResults.size() ? (ExpandedNote) mResults.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A recycled cell already carries its holder under the list_item_holder tag; only a new
        // cell is inflated, with attachToRoot false because the grid adds the view itself.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag(R.id.list_item_holder);
        } else {
            convertView = mInflater.inflate(R.layout.list_item_note, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(R.id.list_item_holder, viewHolder);
        }

        ExpandedNote note = getItem(position);
        Note rawNote = note.mParent;
        boolean isLockedContent = rawNote.isLocked();
        // Locked notes hide the body and show the title and lock layout; INVISIBLE rather than
        // GONE keeps the hidden view's space, so cell size stays the same whichever state the cell
        // shows.
        if (isLockedContent) {
            viewHolder.noteBody.setVisibility(View.INVISIBLE);
            viewHolder.noteTitle.setText(rawNote.getTitle());
            viewHolder.noteLockedLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.noteBody.setText(rawNote.getBody());
            viewHolder.noteBody.setVisibility(View.VISIBLE);
            viewHolder.noteLockedLayout.setVisibility(View.INVISIBLE);
        }

        // Author, time, avatar and status are set on every bind, whether or not the note is
        // locked, so a recycled cell never keeps these values from its previous note.
        viewHolder.noteLastAuthor.setText(note.getNameOfLastUpdatingAuthor(mContext));
        viewHolder.noteLastUpdatedAt.setText(rawNote.lastUpdatedAtPhrase(mContext));
        viewHolder.avatarView.load(note.getAvatarOfLastUpdatingAuthor(), note.getAvatarOfLastUpdatingAuthorId());
        StatusUIHelper.updateStatus(viewHolder.statusText, viewHolder.statusIndicator, rawNote);

        return convertView;
    }

    ///////////////////////////////////////////////////////////////////////////
    // AdapterExt implementation
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void updateCollection(NoteQuery.AdapterResult notePosts) {
        // Null clears the results and invalidates the grid's data; any other value replaces the
        // results and only signals a change.
        if (notePosts == null) {
            mResults = null;
            notifyDataSetInvalidated();
        } else {
            mResults = notePosts;
            notifyDataSetChanged();
        }
    }
}
