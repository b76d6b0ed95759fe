/*
 * Holds the file paths of one picked image: the original, two thumbnail sizes and a cropped copy.
 * The record can travel between Android components as a Parcelable. Width, height and extension
 * are always derived from the original path through helpers inherited from ResourceMedia. The
 * Parcel constructor must read the four strings in exactly the order writeToParcel writes them.
 */
package com.evvinex.caredroid.careapp.ui.common.picker;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.media.base.ResourceMedia;

@SuppressWarnings("serial")
public class ResourceMediaImage extends ResourceMedia implements Parcelable, Cloneable {

    public String mFilePathOriginal;
    public String mFileThumbnail;
    public String mFileThumbnailSmall;
    public String mFileCropped;

    // --------------------------------------------------------------------------------------------
    // Instance & Utils
    // --------------------------------------------------------------------------------------------

    public ResourceMediaImage() {
    }

    /**
     * This is the field-by-field copy from super.clone. The String paths are shared, which is
     * harmless because Strings are immutable. It returns null if the superclass clone throws
     * CloneNotSupportedException.
     */
    @Override
    public Object clone() {
        Object clone = null;
        try {
            clone = super.clone();
        } catch (final CloneNotSupportedException e) {
        }
        return clone;
    }

    // --------------------------------------------------------------------------------------------
    // Getters & Setters Original File Path
    // --------------------------------------------------------------------------------------------

    public void setFilePathOriginal(final String filePathOriginal) {
        mFilePathOriginal = filePathOriginal;
    }

    public void setFileThumbnail(final String fileThumbnail) {
        mFileThumbnail = fileThumbnail;
    }

    public void setFileThumbnailSmall(final String fileThumbnail) {
        mFileThumbnailSmall = fileThumbnail;
    }

    public void setFileCropped(final String fileCropped) {
        mFileCropped = fileCropped;
    }

    // --------------------------------------------------------------------------------------------

    public String getFilePathOriginal() {
        return mFilePathOriginal;
    }

    public String getFileThumbnail() {
        return mFileThumbnail;
    }

    public String getFileThumbnailSmall() {
        return mFileThumbnailSmall;
    }

    public String getFileCroppedImage() {
        return mFileCropped;
    }

    /**
     * The extension comes from the original path, not from the cropped or thumbnail files.
     */
    public String getExtension() {
        return getFileExtension(mFilePathOriginal);
    }

    @Override
    public String getWidth() {
        // The reported size is that of the original image, even after a crop has been set.
        return getWidth(mFilePathOriginal);
    }

    @Override
    public String getHeight() {
        return getHeight(mFilePathOriginal);
    }

    @Override
    public Type getType() {
        return Type.IMAGE;
    }

    // --------------------------------------------------------------------------------------------
    // Parcelable Interface
    // --------------------------------------------------------------------------------------------

    public ResourceMediaImage(final Parcel in) {
        // The read order must match writeToParcel field for field, or values land in the wrong
        // fields. Only these four strings are restored, and nothing from ResourceMedia is read
        // here.
        mFilePathOriginal = in.readString();
        mFileThumbnail = in.readString();
        mFileThumbnailSmall = in.readString();
        mFileCropped = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means none of the written values are file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Only these four fields are written, and any may be null. Parcel.writeString accepts
        // null, and readString returns it.
        dest.writeString(mFilePathOriginal);
        dest.writeString(mFileThumbnail);
        dest.writeString(mFileThumbnailSmall);
        dest.writeString(mFileCropped);
    }

    /**
     * Android rebuilds instances from a Parcel through this static CREATOR field. createFromParcel
     * delegates to the Parcel constructor above.
     */
    public static final Parcelable.Creator<ResourceMediaImage> CREATOR = new Parcelable.Creator<ResourceMediaImage>() {
        @Override
        public ResourceMediaImage createFromParcel(final Parcel in) {
            return new ResourceMediaImage(in);
        }

        @Override
        public ResourceMediaImage[] newArray(final int size) {
            return new ResourceMediaImage[size];
        }
    };
}
