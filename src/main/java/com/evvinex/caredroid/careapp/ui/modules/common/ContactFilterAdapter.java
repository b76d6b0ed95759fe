/*
 * Cursor adapter that is also its own filter query provider, suggesting values from one column of
 * a person's contacts. When the filter runs, runQuery records the typed text in mPrefix and
 * returns a cursor of non-deleted contacts whose column contains that text. Entries that start
 * with the text are listed first, then in ascending order. bindView then shows each row's column
 * value with the typed text in bold, so runQuery must set mPrefix before rows are bound.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import androidx.cursoradapter.widget.CursorAdapter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.content.ContentContract;
import com.evvinex.caredroid.careapp.ui.common.adapter.ProfileAdapter;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;

public class ContactFilterAdapter extends CursorAdapter implements FilterQueryProvider, Filterable {

    private final String mFilterColumn;
    private final int mFilterColumnIndex;
    private final ContentResolver mContent;
    private final long mPersonId;

    private String mPrefix;

    @SuppressWarnings("deprecation") // Cursor adapter auto-requery constructor
    public ContactFilterAdapter(Context context, long personId, String filterColumn, int filterColumnIndex) {
        // Starts with no cursor; the filter supplies one later, and the true flag selects the
        // deprecated auto-requery behaviour.
        super(context, null, true);
        mContent = context.getContentResolver();
        mPersonId = personId;
        mFilterColumn = filterColumn;
        mFilterColumnIndex = filterColumnIndex;

        // Registering itself routes every filter request to runQuery below.
        setFilterQueryProvider(this);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return CareDroidTheme.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final String label = convertToString(cursor);
        final SpannableStringBuilder highlightedLabel = Formatter.applyBoldSpan(mPrefix, label);
        ((TextView) view).setText(highlightedLabel);
    }

    @Override
    public String convertToString(Cursor cursor) {
        // The caller's column index must point at the filter column within
        // ProfileAdapter.ProfileQuery.PROJECTION, since that projection is what runQuery selects.
        // CursorAdapter also uses this string as the text of a chosen suggestion.
        return cursor.getString(mFilterColumnIndex);
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        final Cursor cursor;
        // A null or empty constraint returns no cursor, which empties the list, and resets the
        // highlight prefix.
        if (TextUtils.isEmpty(constraint)) {
            cursor = null;
            mPrefix = "";
        } else {
            mPrefix = constraint.toString();
            final Uri uri = ContentContract.Persons.buildContactsUri(mPersonId).buildUpon()
                    .appendQueryParameter("group_by", mFilterColumn)
                    .build();
            // The column name is placed directly into the SQL; the typed text is passed only
            // through the ? argument.
            final String selection
                    = String.format("%s LIKE ? AND %s", mFilterColumn, "contacts.is_deleted=0");
            // Wrapping the text in % matches it anywhere in the value, so "ma" matches both "mark"
            // and "emma".
            final String[] selectionArgs = new String[] { "%" + mPrefix + "%" };
            // Entries starting with the prefix come first
            final StringBuilder sortOrder = new StringBuilder();
            sortOrder.append(mFilterColumn).append(" LIKE ");
            // The prefix is quoted and escaped for the ORDER BY. With "ma", "mark" gives a true
            // LIKE result and sorts before "emma"; each group is then ordered ascending.
            DatabaseUtils.appendEscapedSQLString(sortOrder, mPrefix + "%");
            sortOrder.append(" DESC, ").append(mFilterColumn).append(" ASC");

            cursor = mContent.query(uri, ProfileAdapter.ProfileQuery.PROJECTION, selection, selectionArgs,
                    sortOrder.toString());
        }
        return cursor;
    }

}
