package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.TodoDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = TodoDao.class, tableName = "todos")
public class Todo extends BaseCachedModel implements Parcelable {

	public static final String TODO_ROOT = "todo";

	// TABLE FIELD NAME
	public static final String CREATED_AT = "created_at";
	public static final String COMPLETED_AT = "completed_at";
	public static final String UPDATED_AT = "updated_at";
	public static final String IS_AUTHORED_BY_SYSTEM = "is_authored_by_system";
	public static final String IS_COMPLETED = "completed";
	public static final String IS_ASSIGNMENT_REQUIRED = "assignment_required";
	public static final String IS_NEEDS_VOLUNTEER = "needs_volunteer";
	public static final String SORT_INDEX = "sort_index";
	public static final String AUTHOR_ID = "author_id";
	public static final String UPDATE_AUTHOR_ID = "update_author_id";
	public static final String COMPLETED_BY_PERSON_ID = "completed_by_person_id";
	public static final String RESPONSIBLE_PERSON_ID = "responsible_person_id";
	public static final String PERSON_ID = "person_id";
	public static final String PERSON_LOCAL_ID = "person_local_id";
	public static final String DESCRIPTION = "description";

	/**
	 * The annotation default must be a string constant, so the value is kept as "-1" and parsed
	 * into the int. This keeps the column default and the field initializer both at -1.
	 */
	public static final String DEFAULT_INDEX_STR = "-1";
	public static final int DEFAULT_USER_INDEX = Integer.parseInt(DEFAULT_INDEX_STR);

	/**
	 * These overloads differ only by argument type. create("abc") goes to the id constructor,
	 * while create(5) or create(5L) picks the long overload and treats the number as a local
	 * person id.
	 */
	public static Todo create(String id) {
		return new Todo(id);
	}

	public static Todo create(long localPersonId) {
		return new Todo(localPersonId);
	}

	public static Todo create(long localPersonId, String personId) {
		return new Todo(localPersonId, personId);
	}

	/**
	 * Reads JSON with the same cache Gson that serialize writes with, so the two form a round trip
	 * for the cached form.
	 */
	public static Todo deserialize(String serializedTodo) {
		return GsonFactory.getCacheFactory().fromJson(serializedTodo, Todo.class);
	}

	@DatabaseField(columnName = SORT_INDEX, defaultValue = DEFAULT_INDEX_STR) public long mSortIndex = DEFAULT_USER_INDEX;

	// Author ID means that this ID is the creator of the todo event
	@SerializedName(AUTHOR_ID)
	@DatabaseField(columnName = AUTHOR_ID)
	public String mAuthorId;

	@SerializedName(CREATED_AT)
	@DatabaseField(columnName = CREATED_AT)
	public String mCreatedAt;

	// Completed By Person ID means that this ID is the person who completed the event
	@SerializedName(COMPLETED_BY_PERSON_ID)
	@DatabaseField(columnName = COMPLETED_BY_PERSON_ID)
	public String mCompletedByPersonId;

	@SerializedName(RESPONSIBLE_PERSON_ID)
	@DatabaseField(columnName = RESPONSIBLE_PERSON_ID)
	public String mResponsiblePersonId;

	@SerializedName(PERSON_ID)
	@DatabaseField(columnName = PERSON_ID)
	public String mPersonId;

	@SerializedName(UPDATE_AUTHOR_ID)
	@DatabaseField(columnName = UPDATE_AUTHOR_ID)
	public String mUpdateAuthorId;


	// Person Local ID is the local ID of the person this todo belongs to
	@DatabaseField(
		columnName = PERSON_LOCAL_ID,
		columnDefinition = "long references persons(_id) on delete cascade on update cascade")
	public long mPersonLocalId;

	@SerializedName(DESCRIPTION)
	@DatabaseField(columnName = DESCRIPTION)
	public String mDescription;

	@SerializedName(COMPLETED_AT)
	@DatabaseField(columnName = COMPLETED_AT)
	public String mCompletedAt;

	@SerializedName(IS_AUTHORED_BY_SYSTEM)
	@DatabaseField(columnName = IS_AUTHORED_BY_SYSTEM)
	public boolean mIsAuthoredBySystem;

	@SerializedName(UPDATED_AT)
	@DatabaseField(columnName = UPDATED_AT)
	public String mUpdatedAt;

	@SerializedName(IS_ASSIGNMENT_REQUIRED)
	@DatabaseField(columnName = IS_ASSIGNMENT_REQUIRED)
	public boolean mIsAssignmentRequired;

	@SerializedName(IS_NEEDS_VOLUNTEER)
	@DatabaseField(columnName = IS_NEEDS_VOLUNTEER)
	public boolean mIsNeedsVolunteer;

	@SerializedName(IS_COMPLETED)
	@DatabaseField(columnName = IS_COMPLETED)
	public boolean mCompleted;

	/**
	 * Default constructor
	 */
	public Todo() {
		super();
	}
	
	/**
	 * Constructor from an object ID
	 * @param id Object ID
	 */
	public Todo(String id) {
		super(id);
	}

	public Todo(long localPersonId) {
		super(0L);
		this.mPersonLocalId = localPersonId;
	}

	/**
	 * Sets both the person id string and the local person id in one step.
	 */
	public Todo(long localPersonId, String personId) {
		super(0L);
		this.mPersonId = personId;
		this.mPersonLocalId = localPersonId;
	}

	public String getAuthorId() {
		return mAuthorId;
	}

	public String getCompletedAt() {
		return mCompletedAt;
	}

	public String getCompletedByPersonId() {
		return mCompletedByPersonId;
	}

	public String getCreatedAt() {
		return mCreatedAt;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getPersonId() {
		return mPersonId;
	}

	public long getPersonLocalId() {
		return mPersonLocalId;
	}

	public String getResponsiblePersonId() {
		return mResponsiblePersonId;
	}

	public long getSortIndex() {
		return mSortIndex;
	}

	public String getUpdateAuthorId() {
		return mUpdateAuthorId;
	}

	public String getUpdatedAt() {
		return mUpdatedAt;
	}

	public boolean isAssignmentRequired() {
		return mIsAssignmentRequired;
	}

	public boolean isAuthoredBySystem() {
		return mIsAuthoredBySystem;
	}

	public boolean isCompleted() {
		return mCompleted;
	}

	public boolean isNeedsVolunteer() {
		return mIsNeedsVolunteer;
	}

	public String serialize() {
		return GsonFactory.getCacheFactory().toJson(this, Todo.class);
	}

	/**
	 * Uses a different Gson from getModelsFactorySerializer and passes no explicit type, so Gson
	 * works from the object's runtime class. The output is not bound to match serialize.
	 */
	public String serializeForPost() {
		return GsonFactory.getModelsFactorySerializer().toJson(this);
	}

	public void setAuthorId(String authorId) {
		this.mAuthorId = authorId;
	}

	public void setCompletedAt(String completedAt) {
		this.mCompletedAt = completedAt;
	}

	public void setCompletedByPersonId(String completedByPersonId) {
		this.mCompletedByPersonId = completedByPersonId;
	}

	public void setCreatedAt(String createdAt) {
		this.mCreatedAt = createdAt;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public void setIsAssignmentRequired(boolean isAssignmentRequired) {
		this.mIsAssignmentRequired = isAssignmentRequired;
	}

	public void setIsAuthoredBySystem(boolean isAuthoredBySystem) {
		this.mIsAuthoredBySystem = isAuthoredBySystem;
	}

	public void setIsCompleted(boolean isCompleted) {
		this.mCompleted = isCompleted;
	}

	public void setIsNeedsVolunteer(boolean isNeedsVolunteer) {
		this.mIsNeedsVolunteer = isNeedsVolunteer;
	}

	/**
	 * Copies only the local id from the reference into mPersonLocalId and leaves mPersonId as it
	 * was. A null reference throws NullPointerException.
	 */
	@Override
	public void setParentLocalId(Reference reference) {
		mPersonLocalId = reference.mLocalId;
	}

	public void setPersonId(String personId) {
		this.mPersonId = personId;
	}

	public void setPersonLocalId(long personLocalId) {
		this.mPersonLocalId = personLocalId;
	}

	public void setResponsiblePersonId(String responsiblePersonId) {
		this.mResponsiblePersonId = responsiblePersonId;
	}

	public void setSortIndex(long sortIndex) {
		this.mSortIndex = sortIndex;
	}

	public void setUpdateAuthorId(String updateAuthorId) {
		this.mUpdateAuthorId = updateAuthorId;
	}

	public void setUpdatedAt(String updatedAt) {
		this.mUpdatedAt = updatedAt;
	}

	@Override
	public String toString() {
		// Lists thirteen fields; the volunteer and assignment-required flags are not included.
		// Longs and booleans are printed through %s as plain text.
		return String.format(
			"Todo [mPersonLocalId=%s, mAuthorId=%s, mPersonId=%s, mCompletedByPersonId=%s, mResponsiblePersonId=%s, mUpdateAuthorId=%s, mDescription=%s, mCompletedAt=%s, mIsAuthoredBySystem=%s, mUpdatedAt=%s, mCreatedAt=%s, mCompleted=%s, mSortIndex=%s]\n",
			mPersonLocalId,
			mAuthorId,
			mPersonId,
			mCompletedByPersonId,
			mResponsiblePersonId,
			mUpdateAuthorId,
			mDescription,
			mCompletedAt,
			mIsAuthoredBySystem,
			mUpdatedAt,
			mCreatedAt,
			mCompleted,
			mSortIndex
		);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base-class data goes first so that super(in) in the Parcel constructor reads it back
		// before this class's fields. The two orders must stay in step.
		super.writeToParcel(dest, flags);
		dest.writeLong(mSortIndex);
		dest.writeLong(mPersonLocalId);
		dest.writeString(mAuthorId);
		dest.writeString(mPersonId);
		dest.writeString(mCompletedByPersonId);
		dest.writeString(mResponsiblePersonId);
		dest.writeString(mUpdateAuthorId);
		dest.writeString(mDescription);
		dest.writeString(mCompletedAt);
		// Each boolean is written as one byte, 1 or 0, and read back as true for any nonzero byte;
		// for example, a byte of 1 becomes true.
		dest.writeByte((byte) (mIsAuthoredBySystem ? 1 : 0));
		dest.writeString(mUpdatedAt);
		dest.writeString(mCreatedAt);
		dest.writeByte((byte) (mCompleted ? 1 : 0));
		dest.writeByte((byte) (mIsNeedsVolunteer ? 1 : 0));
		dest.writeByte((byte) (mIsAssignmentRequired ? 1 : 0));
	}

	/**
	 * Parcelable implementation
	 * @param in Parcelable
	 */
	public Todo(Parcel in) {
		super(in);
		mSortIndex = in.readLong();
		mPersonLocalId = in.readLong();
		mAuthorId = in.readString();
		mPersonId = in.readString();
		mCompletedByPersonId = in.readString();
		mResponsiblePersonId = in.readString();
		mUpdateAuthorId = in.readString();
		mDescription = in.readString();
		mCompletedAt = in.readString();
		mIsAuthoredBySystem = in.readByte() != 0;
		mUpdatedAt = in.readString();
		mCreatedAt = in.readString();
		mCompleted = in.readByte() != 0;
		mIsNeedsVolunteer = in.readByte() != 0;
		mIsAssignmentRequired = in.readByte() != 0;

	}

	public static final Parcelable.Creator<Todo> CREATOR = new Parcelable.Creator<Todo>() {

		@Override
		public Todo createFromParcel(Parcel source) {
			return new Todo(source);
		}

		@Override
		public Todo[] newArray(int size) {
			return new Todo[size];
		}
	};
}
