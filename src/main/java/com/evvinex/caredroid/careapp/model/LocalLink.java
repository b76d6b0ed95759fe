/*
 * A small value object that pairs a foreign link identifier with an edition State. Gson maps it to
 * JSON under the two keys declared below, and Android passes it between components as a
 * Parcelable. Instances come from create, or from the no-argument constructor followed by the
 * setters. The Parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LocalLink implements Parcelable
{
    public static final String FOREIGN_LINK_ID = "foreign_link_id";
    public static final String STATE           = "state";

    @SerializedName(FOREIGN_LINK_ID)
    public String mForeignLink;

    @SerializedName(STATE)
    public State  mEditionState;

    public LocalLink()
    {
    }

    /**
     * Fills both fields in one step; neither argument is checked, so nulls are stored as given.
     */
    public static LocalLink create(final String foreignLink,
                                   final State editionState)
    {
        final LocalLink link = new LocalLink();
        link.mForeignLink = foreignLink;
        link.mEditionState = editionState;
        return link;
    }

    public State getEditionState()
    {
        return mEditionState;
    }

    public String getForeignLink()
    {
        return mForeignLink;
    }

    public void setEditionState(final State state)
    {
        mEditionState = state;
    }

    public void setForeignLink(final String foreignLink)
    {
        mForeignLink = foreignLink;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mForeignLink);
        // writeParcelable records the State's class name ahead of its data, so a null edition
        // state round-trips as null.
        dest.writeParcelable(mEditionState, flags);
    }

    /**
     * Reads the string first and the state second, matching writeToParcel; swapping the two reads
     * would misparse the parcel.
     */
    public LocalLink(Parcel in)
    {
        mForeignLink = in.readString();
        // State's class loader is passed so the class name written by writeParcelable can be
        // resolved when the state is rebuilt.
        mEditionState = in.readParcelable(State.class.getClassLoader());
    }

    public static final Creator<LocalLink> CREATOR = new Creator<LocalLink>()
    {
        @Override
        public LocalLink createFromParcel(Parcel in)
        {
            return new LocalLink(in);
        }

        @Override
        public LocalLink[] newArray(int size)
        {
            return new LocalLink[size];
        }
    };
}
