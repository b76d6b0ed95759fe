/*
 * Describes one tracker kind: its type string, resource ids for name, icon and description, an
 * info provider, and an ordered map of data types keyed by each data type's own type. A numeric id
 * derived from the type drives equals and hashCode, while getDiffId uses the type itself. The type
 * also builds the package and class names of the viewer, edit and voice-action classes.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.talmetec.amalia.ui.recyclerview.diff.DiffItem;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker implements DiffItem {

    public final int                   mDescriptionResId;
    public final TrackerInfoProvider   mInfoProvider;
    public final int                   mNameResId;
    public final Map<String, DataType> mDataTypes;
    public final String                mType;
    public final int                   mIconResId;
    public final long                  mId;

    public Tracker(String type, int nameResId, int iconResId, int descriptionResId, TrackerInfoProvider infoProvider) {
        mType = type;
        // Id: string hash of the type plus the digit sum of its zero-padded MD5 value
        int hash = mType.hashCode();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(type.getBytes());
            byte[] buffer = md.digest();
            BigInteger number = new BigInteger(1, buffer);
            String s = number.toString(10);
            // The loop sums character codes, not digit values. Each '0' adds 48, so a value padded
            // to 32 digits contributes at least 32 × 48 = 1536.
            while (s.length() < 32) {
                s = "0" + s;
            }
            int accumulator = 0;
            for (int i = 0; i < s.length(); i++) {
                accumulator += s.charAt(i);
            }
            hash += accumulator;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The int sum can wrap before it is widened, so mId always fits in an int and the cast in
        // hashCode loses nothing.
        mId = hash;
        mNameResId = nameResId;
        mIconResId = iconResId;
        mDescriptionResId = descriptionResId;
        mInfoProvider = infoProvider;
        mDataTypes = new LinkedHashMap<>();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality compares only the derived id, ignoring resources and data types.
        return obj instanceof Tracker && mId == ((Tracker) obj).mId;
    }

    private String getCapitalized() {
        // An empty type throws here. Only the first character is uppercased, so "weight" gives
        // "Weight".
        return mType.substring(0, 1).toUpperCase() + mType.substring(1);
    }

    @SuppressWarnings("unchecked")
    public <T extends DataType> T getDataType(String dataType) {
        // The cast is unchecked, so a wrong subclass fails at the caller's assignment. An unknown
        // key returns null.
        return (T) mDataTypes.get(dataType);
    }

    public List<DataType> getDataTypes() {
        // Returns a copy in insertion order; changing it leaves the map untouched.
        return new ArrayList<>(mDataTypes.values());
    }

    public int getDescriptionResId() {
        return mDescriptionResId;
    }

    public String getEditClassName() {
        return getPackage() + "." + getCapitalized() + "EditFragment";
    }

    public int getIconResId() {
        return mIconResId;
    }

    public long getId() {
        return mId;
    }

    public TrackerInfoProvider getInfoProvider() {
        return mInfoProvider;
    }

    public int getNameResId() {
        return mNameResId;
    }

    public String getPackage() {
        // For type "weight" in viewer package p, this gives "p.weight", and getViewerClassName
        // gives "p.weight.WeightViewerFragment".
        return TrackerViewerFragment.class.getPackage().getName() + "." + getType();
    }

    public String getType() {
        return mType;
    }

    public String getViewerClassName() {
        return getPackage() + "." + getCapitalized() + "ViewerFragment";
    }

    public String getVoiceActionClassName() {
        return getPackage() + "." + getCapitalized() + "VoiceAction";
    }

    @Override
    public int hashCode() {
        return (int) mId;
    }

    public boolean isAnonymous() {
        return TextUtils.equals(mType, "CD4");
    }

    public <T extends DataType> void addDataType(T dataType) {
        // A data type with an existing key replaces the old one but keeps its original position in
        // the map.
        mDataTypes.put(dataType.getType(), dataType);
    }

    public void setDataTypes(Collection<? extends DataType> dataTypes) {
        mDataTypes.clear();
        for (DataType dataType : dataTypes) {
            addDataType(dataType);
        }
    }

    @Override
    public String toString() {
        return mType;
    }

    @Override
    public String getDiffId() {
        return mType;
    }
}
