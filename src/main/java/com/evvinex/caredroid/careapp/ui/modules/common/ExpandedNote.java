/*
 * Wraps a Note together with its author's Contact for display. The Note fields are copied from the
 * parent through a Parcel round trip. The original Note and the contact are kept as fields and
 * travel with the object when it is parcelled. The author getters read from mAuthorContact, so
 * they depend on a contact having been given.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Note;

/** Convenience model while rendering. */
public class ExpandedNote extends Note implements Parcelable {

    public final Note mParent;
    public Contact mAuthorContact;

    public static final Creator<ExpandedNote> CREATOR = new Creator<ExpandedNote>() {
        public ExpandedNote createFromParcel(Parcel in) {
            return new ExpandedNote(in);
        }

        public ExpandedNote[] newArray(int size) {
            return new ExpandedNote[size];
        }
    };


    public ExpandedNote(Note parent, Contact authorContact) {
        super(copyOf(parent));

        if (authorContact == null) {
            // A missing contact is reported, but the object is still built with a null contact.
            CareDroidBugReport.report(new IllegalStateException("No contact provided for author id: " + parent.getAuthorId()));
        }

        mAuthorContact = authorContact;
        mParent = parent;
    }

    private static Parcel copyOf(Note parent) {
        Parcel copy = Parcel.obtain();
        parent.writeToParcel(copy, 0);
        // Rewinds the parcel so the Note(Parcel) constructor reads from the start of what was just
        // written.
        copy.setDataPosition(0);
        return copy;
    }

    public String getAvatarOfLastUpdatingAuthor() {
        return mAuthorContact.getAvatarMedium();
    }

    public long getAvatarOfLastUpdatingAuthorId() {
        return mAuthorContact.getPersonLocalId();
    }

    public String getNameOfLastUpdatingAuthor(@NonNull Context context) {
        return Contact.resolveNameFromSession(context,
                mAuthorContact.getContactForPersonId(),
                SessionController.getInstance().getPersonId(),
                mAuthorContact.getBestName());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // These are written after the Note fields, in the same order that ExpandedNote(Parcel)
        // reads them; changing the order on one side breaks the other.
        out.writeParcelable(mParent, flags);
        out.writeParcelable(mAuthorContact, flags);
    }

    public ExpandedNote(Parcel in) {
        super(in);
        mParent = in.readParcelable(Note.class.getClassLoader());
        mAuthorContact = in.readParcelable(Contact.class.getClassLoader());
    }
}
