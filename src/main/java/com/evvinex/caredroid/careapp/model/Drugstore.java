/*
 * Drugstore is an ORMLite-cached model stored in the drugstore table that belongs to a person and
 * holds a list of categories, each holding products. Only the categories field has a JSON key; the
 * person id and local id are database columns. Its Parcel form writes the base model's fields
 * first, then categories, person id and person local id, and the Parcel constructor reads them
 * back in the same order. getCategories creates the list on first use, so addCategory and
 * getProduct can always iterate it.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.DrugstoreDao;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Iterator;

@DatabaseTable(tableName = "drugstore", daoClass = DrugstoreDao.class)
public class Drugstore extends BaseCachedModel implements Parcelable {

    public static final String PERSON_LOCAL_ID = "person_local_id";
    public static final String PERSON_ID = "person_id";
    public static final String CATEGORIES = "categories";

    /**
     * Takes only the local id from the reference; mPersonId is left unchanged.
     */
    @Override
    public void setParentLocalId(Reference reference) {
        mPersonLocalId = reference.mLocalId;
    }

    @SerializedName(CATEGORIES)
    @DatabaseField(columnName = CATEGORIES)
    private CategoryList mCategories;

    @DatabaseField(columnName = PERSON_ID)
    private String mPersonId;
    @DatabaseField(columnName = PERSON_LOCAL_ID)
    private long mPersonLocalId;

    /**
     * ORMLite needs a no-argument constructor to build objects for the rows it reads.
     */
    public Drugstore() {
    }

    /**
     * Must read in exactly the order writeToParcel writes, starting with the base fields through
     * super.
     */
    protected Drugstore(Parcel in) {
        super(in);
        mCategories = in.readParcelable(CategoryList.class.getClassLoader());
        mPersonId = in.readString();
        mPersonLocalId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mCategories, flags);
        dest.writeString(mPersonId);
        dest.writeLong(mPersonLocalId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Drugstore> CREATOR = new Creator<Drugstore>() {
        @Override
        public Drugstore createFromParcel(Parcel in) {
            return new Drugstore(in);
        }

        @Override
        public Drugstore[] newArray(int size) {
            return new Drugstore[size];
        }
    };

    /**
     * Lazily creating the list means callers never get null, even for a row or JSON that had no
     * categories.
     */
    public CategoryList getCategories() {
        if (mCategories == null) {
            mCategories = new CategoryList();
        }
        return mCategories;
    }

    public void addCategory(Category category) {
        getCategories().add(category);
    }

    public void setPersonLocalId(long personLocalId) {
        this.mPersonLocalId = personLocalId;
    }

    public void setPersonId(String personId) {
        this.mPersonId = personId;
    }

    /**
     * Returns null when no product's ciurl name matches or when there are no categories;
     * TextUtils.equals also counts a null name as matching a null argument.
     */
    public Product getProduct(String ciurlName) {
        Product result = null;
        Iterator<Category> categoryIterator = getCategories().iterator();
        while (categoryIterator.hasNext()) {
            Category next = categoryIterator.next();
            // keep iterating inside category as long as nothing is found
            Iterator<Product> productListIterator = next.getProducts().iterator();
            while (productListIterator.hasNext()) {
                Product product = productListIterator.next();
                if (TextUtils.equals(product.getCiurlName(), ciurlName)) {
                    result = product;
                    break;
                }
            }
        }
        return result;
    }

}
