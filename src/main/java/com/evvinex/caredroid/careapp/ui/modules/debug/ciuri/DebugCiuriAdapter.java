/*
 * Shows each URI string of the debug list as a tappable link row, with a button that can write a
 * test Notification for that URI into the local database. The owning fragment supplies the item
 * list, sets mPerson once the person segment loads, and receives link taps through Callbacks,
 * which is held weakly. Each getView call sets both the colour and the button visibility from
 * substrings of the URI, so a recycled row never keeps state from its previous item.
 */
package com.evvinex.caredroid.careapp.ui.modules.debug.ciuri;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.utils.DateUtils;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.List;

import app.util.SharedHelpers;

public class DebugCiuriAdapter extends ArrayAdapter<String> {

    public interface Callbacks {
        /**
         * No-op implementation for callers that have nothing to do on link taps.
         */
        Callbacks FALLBACK = new Callbacks() {
            @Override
            public void onLinkClicked(int position) {
                /* Ignore */
            }
        };

        void onLinkClicked(int position);
    }

    // DATA

    public final List<String> mItems;
    /**
     * Stays null until the owner assigns it; while it is null the notification button does
     * nothing, so test notifications need a loaded person first.
     */
    public Person mPerson;

    /**
     * A weak reference does not keep the callbacks owner reachable; once that owner has been
     * collected, link taps are dropped.
     */
    public WeakReference<Callbacks> mCallbacksRef;

    public DebugCiuriAdapter(Context context, int resource, int textViewResourceId, List<String> items, Callbacks callbacks) {
        super(context, resource, textViewResourceId, items);
        // Keeps the same list reference that was given to the superclass constructor, so code
        // writing through mItems changes the list the adapter shows.
        mItems = items;
        mPerson = null;
        mCallbacksRef = new WeakReference<Callbacks>(callbacks);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row and puts the item string into the text view
        // passed as textViewResourceId.
        View view = super.getView(position, convertView, parent);

        final TextView linkView = (TextView) view.findViewById(R.id.debug_ciuri_link);
        final Button notification = (Button) view.findViewById(R.id.debug_ciuri_notification);

        final String uriStr = mItems.get(position);

        // Only URIs containing "people" show the notification button; INVISIBLE keeps the button's
        // space in the row, unlike GONE.
        if (uriStr.contains("people")) {
            notification.setVisibility(View.VISIBLE);
        } else {
            notification.setVisibility(View.INVISIBLE);
        }

        // A "*" still in the URI marks a wildcard segment that was left unfilled, and such rows
        // use the report colour instead of the primary colour.
        if (uriStr.contains("*")) {
            linkView.setTextColor(CareDroidTheme.getInstance().getColorReport());
        } else {
            linkView.setTextColor(CareDroidTheme.getInstance().getPrimaryColor());
        }

        // A fresh listener is attached on every bind, so a recycled row reports its current
        // position rather than the position it was created for.
        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbacksRef.get() != null) {
                    mCallbacksRef.get().onLinkClicked(position);
                }
            }
        });

        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPerson != null) {
                    // The segment that ModuleCiUri.getSegment returns for index 2 becomes the
                    // notification type; when it is empty, nothing is written.
                    String type = ModuleCiUri.getSegment(Uri.parse(uriStr), 2);
                    if (!TextUtils.isEmpty(type)) {
                        // Replacing the default scheme string with "/" turns the full URI into the
                        // path-style deep link stored on the notification.
                        String deepLink = uriStr.replace(ModuleCiUri.defaultScheme().toString(),"/");
                        Notification newTestNotification = Notification.create("",
                                                                               DateUtils.getTimestampFromMillis(System.currentTimeMillis()),
                                                                               SharedHelpers
                                                                               .styleHtml("Test <strong>CIURL</strong>: ")
                                                                               .append(uriStr)
                                                                               .toString(),
                                                                               type,
                                                                               deepLink,
                                                                               "0xFFFF",
                                                                               2,
                                                                               "Push html",
                                                                               "push text");
                        try {
                            // Writes through the syncable Notification DAO; on SQLException
                            // nothing is written and the tap has no visible result.
                            Content.get().getSyncableDao(Notification.class, false).create(newTestNotification);
                        } catch (SQLException e) {
                            // Ignore
                        }
                    }
                }
            }
        });

        return view;
    }
}
