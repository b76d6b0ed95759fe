/*
 * Describes a query for samples over the date range held by DateRangeQuery, narrowed by sample
 * type and a row limit. It round-trips through JSON with the cache Gson factory and through a
 * Parcel. In both formats the parent's fields are handled first, then type, order and limit.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;

public class SamplesQuery extends DateRangeQuery {

    /**
     * A sentinel limit value. Nothing in this class checks for it, so its meaning rests with
     * whatever reads mLimit.
     */
    public static final int NO_LIMIT = -1;

    public static final String LIMIT = "limit";

    public static final String ORDER = "order";

    public static final String ORDER_ASC = "asc";

    public static final String ORDER_DESC = "desc";

    public static final String TYPE = "type";

    @SerializedName(value = TYPE)
    public final String mType;

    @SerializedName(value = ORDER)
    public final String mOrder;

    @SerializedName(value = LIMIT)
    public final int mLimit;

    public SamplesQuery(final String from, final String to, final String type, final int limit) {
        super(from, to);
        mType = type;
        mLimit = limit;
        // Order is not a constructor argument, so every query built here is descending. Queries
        // from JSON or a Parcel keep whatever order their source held.
        mOrder = ORDER_DESC;
    }

    /**
     * Primitives.wrap leaves a non-primitive class unchanged, so this only type-checks Gson's
     * result. Null or empty JSON gives null, and the cast lets that null through.
     */
    public static SamplesQuery deserialize(final String json) {
        return Primitives.wrap(SamplesQuery.class).cast(
                GsonFactory.getCacheFactory().fromJson(json, SamplesQuery.class));
    }

    public int getLimit() {
        return mLimit;
    }

    public String getOrder() {
        return mOrder;
    }

    public String getType() {
        return mType;
    }

    @Override
    public String serialize() {
        // Uses the same cache factory and class as deserialize, so a serialized query parses back
        // with the same field values.
        return GsonFactory.getCacheFactory().toJson(this, SamplesQuery.class);
    }

    @Override
    public String toString() {
        return new StringBuilder().append("SamplesQuery{").append("mType='").append(mType).append('\'')
                .append(", mOrder='").append(mOrder).append('\'').append(", mLimit=").append(mLimit).append("} ")
                .append(super.toString()).toString();
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // Parent fields are written first and the constructor below reads them back with
        // super(parcel). The three reads after that must stay in this order.
        super.writeToParcel(parcel, flags);
        parcel.writeString(mType);
        parcel.writeString(mOrder);
        parcel.writeInt(mLimit);
    }

    ///////
    // Parcelable methods
    ///////

    public SamplesQuery(final Parcel parcel) {
        super(parcel);
        mType = parcel.readString();
        mOrder = parcel.readString();
        mLimit = parcel.readInt();
    }

    public static final Parcelable.Creator<SamplesQuery> CREATOR = new Parcelable.Creator<SamplesQuery>() {

        @Override
        public SamplesQuery createFromParcel(final Parcel parcel) {
            return new SamplesQuery(parcel);
        }

        @Override
        public SamplesQuery[] newArray(final int size) {
            return new SamplesQuery[size];
        }
    };
}
