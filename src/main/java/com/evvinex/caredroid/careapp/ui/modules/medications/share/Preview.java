/*
 * Describes one medication document for a person. It builds the document's preview address and its
 * ".pdf" download address from the configured domain, the person id and a URL segment. It derives
 * a display file name from the person's name, a title resource and today's date. The object
 * travels between screens either as a Parcel or as a JSON action-parameter string.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings({"SpellCheckingInspection", "WeakerAccess", "NullableProblems"})
public final class Preview implements Parcelable {
    // Rebuilds instances through the Parcel constructor, which reads fields in the exact order
    // writeToParcel writes them.
    public static final Creator<Preview> CREATOR = new Creator<Preview>() {
        @Override
        public Preview createFromParcel(Parcel in) {
            return new Preview(in);
        }

        @Override
        public Preview[] newArray(int size) {
            return new Preview[size];
        }
    };

    /* ****************************************************************** */
    /* Fields                                                             */
    /* ****************************************************************** */
    public Person mPerson;

    public String mPersonBestName;

    public String mDocUrlSegment;

    public boolean mAvailable;

    public String mPreviewUri;

    public String mDownloadUri;

    public String mDocumentTitle;

    public int mTitleResId;

    public boolean m500Error;

    /* ****************************************************************** */
    /* Constructor                                                        */
    /* ****************************************************************** */
    public Preview(Parcel source) {
        // Order mirrors writeToParcel; changing one without the other shifts every later field.
        // Booleans travel as bytes, where nonzero means true.
        mPerson = source.readParcelable(Person.class.getClassLoader());
        mPersonBestName = source.readString();
        mDocUrlSegment = source.readString();
        mAvailable = source.readByte() != 0;
        mPreviewUri = source.readString();
        mDownloadUri = source.readString();
        mDocumentTitle = source.readString();
        mTitleResId = source.readInt();
        m500Error = source.readByte() != 0;
    }

    // The person must have a contact, since its best name is read here. Both URIs are fixed at
    // construction and do not follow later domain changes. mAvailable and m500Error stay false.
    public Preview(Person person, String docUrlSegment, int titleResId) {
        mPerson = person;
        mPersonBestName = person.getContact().getBestName();
        mDocUrlSegment = docUrlSegment;
        mTitleResId = titleResId;
        mPreviewUri = buildUri(false);
        mDownloadUri = buildUri(true);
    }

    /* ****************************************************************** */
    /* Helpers                                                            */
    /* ****************************************************************** */
    private String buildUri(boolean withExtension) {
        // Example: with domain D, person id 42 and segment "list", the result is
        // "D/people/42/medications/list", or "D/people/42/medications/list.pdf" with the
        // extension.
        final StringBuilder uri = new StringBuilder();

        uri.append(SettingsController.getInstance().getCzDomain());
        uri.append("/");
        uri.append("people");
        uri.append("/");
        uri.append(mPerson.getId());
        uri.append("/");
        uri.append("medications");
        uri.append("/");
        uri.append(mDocUrlSegment);
        if (withExtension) {
            uri.append(".pdf");
        }

        return uri.toString();
    }

    /* ****************************************************************** */
    /* Static API                                                         */
    /* ****************************************************************** */
    public static Preview create(Person person, String docUrlSegment, int titleResId) {
        return new Preview(person, docUrlSegment, titleResId);
    }

    // Expects URI-encoded JSON: the text is decoded with Uri.decode before it is parsed into a new
    // Preview.
    public static Preview fromActionParameters(String actionParameters) {
        return GsonFactory.getCacheFactory().fromJson(Uri.decode(actionParameters), Preview.class);
    }

    /* ****************************************************************** */
    /* Accessor                                                           */
    /* ****************************************************************** */
    public String getDocumentFileName(Context context) {
        final Resources resources = context.getResources();

        // The name is built on first call and cached in mDocumentTitle, so later calls and parcel
        // copies keep the first date.
        if (TextUtils.isEmpty(mDocumentTitle)) {
            // Spaces are removed from the name and the title, e.g. "first last" becomes
            // "firstlast", and a missing name gives an empty part. The date is a short month name,
            // day and year joined by underscores, in the default locale.
            mDocumentTitle = resources.getString(
                    R.string.module_medication_share_document_name,
                    TextUtils.isEmpty(mPersonBestName) ? "" : mPersonBestName.replace(" ", ""),
                    resources.getString(mTitleResId).replace(" ", ""),
                    new SimpleDateFormat("MMM_dd_yyyy").format(new Date())
            );
        }

        return mDocumentTitle;
    }

    public Uri getDownloadUri() {
        return Uri.parse(mDownloadUri);
    }

    public Uri getPreviewUri() {
        return Uri.parse(mPreviewUri);
    }

    /* ****************************************************************** */
    /* Exporter                                                           */
    /* ****************************************************************** */
    public String toActionParameters() {
        // Serializes the whole object, person included, with the same factory that
        // fromActionParameters parses with.
        return GsonFactory.getCacheFactory().toJson(this);
    }

    /* ****************************************************************** */
    /* Parcelable                                                         */
    /* ****************************************************************** */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the nine fields in the order the Parcel constructor reads them.
        dest.writeParcelable(mPerson, flags);
        dest.writeString(mPersonBestName);
        dest.writeString(mDocUrlSegment);
        dest.writeByte((byte) (mAvailable ? 1 : 0));
        dest.writeString(mPreviewUri);
        dest.writeString(mDownloadUri);
        dest.writeString(mDocumentTitle);
        dest.writeInt(mTitleResId);
        dest.writeByte((byte) (m500Error ? 1 : 0));
    }
}
