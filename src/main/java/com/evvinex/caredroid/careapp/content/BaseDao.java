/*
 * ORMLite DAO base for cached models that adds dirty-field tracking and change notification. When
 * marked syncable, create, update and createOrUpdate save through store. store reloads the
 * existing row by local id, copies its remote id onto the bean, works out which serialized fields
 * changed and sets the new and dirty flags before saving. When marked as contributing, each write
 * that changes rows notifies DaoObservers, matching loaders and per-id ContentObservers. Loaders
 * sit in a static weak set shared by every DAO, so a write from a matching DAO can refresh a
 * loader built by another.
 */
package com.evvinex.caredroid.careapp.content;

import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.content.dao.DaoObserver;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.content.loader.OrmliteSessionListLoader;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class BaseDao<T extends BaseCachedModel> extends BaseDaoImpl<T, Long> implements Cloneable {

    // ------------------------------------------------------------------------------------------
    // ---> Constants
    // ------------------------------------------------------------------------------------------

    public final static String[] IGNORE_FIELDS = new String[] { "id", "person_id" };

    // ------------------------------------------------------------------------------------------
    // ---> Static Methods
    // ------------------------------------------------------------------------------------------

    /**
     * Returns {@code true} if the columnName specified is for one of the base column of a BaseCachedModel.
     *
     * {@link BaseCachedModel#BASE_COLUMNS}
     */
    public static boolean isBaseColumn(String columnName) {
        // A linear scan over the base column names; a null columnName throws NullPointerException.
        for (String column : BaseCachedModel.BASE_COLUMNS) {
            if (columnName.equals(column)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isIgnoreField(String fieldName) {
        for (String column : IGNORE_FIELDS) {
            if (fieldName.equals(column)) {
                return true;
            }
        }
        return false;
    }

    public static DirtyFields getDirtyFields(Object oldObject, Object newObject, DirtyFields existingDirtyFields)
            throws Exception {
        // In non-strict mode, a field whose type is not String, boolean, int or long always counts
        // as dirty unless both values are null.
        return getDirtyFields(oldObject, newObject, existingDirtyFields, false);
    }

    public static DirtyFields getDirtyFieldsExt(Object oldObject, Object newObject, DirtyFields existingDirtyFields)
            throws Exception {
        // In strict mode, those other field types are compared through their Gson JSON form
        // instead.
        return getDirtyFields(oldObject, newObject, existingDirtyFields, true);
    }

    public static DirtyFields getDirtyFields(Object oldObject, Object newObject, DirtyFields existingDirtyFields, boolean strict)
            throws Exception {
        Field fields[];
        // getDeclaredFields returns only the fields of the object's own class, so inherited fields
        // are never compared.
        Class<?> newclass = newObject.getClass();
        Class<?> oldclass = oldObject.getClass();

        DirtyFields dirtyFields = DirtyFields.create();
        // Names already dirty on the old object carry over, so the result builds up changes across
        // successive saves.
        if(existingDirtyFields != null) {
            for(String dirtyField : existingDirtyFields.getDirtyFields()) {
                dirtyFields.add(dirtyField);
            }
        }
        // Exact class equality is required; comparing a subclass instance with its parent throws.
        if (newclass != oldclass) {
            throw new Exception("updateDirtyField(): Trying to compare different content type");
        } else {
            fields = newclass.getDeclaredFields();

            for (Field field : fields) {
                SerializedName serializedName = field.getAnnotation(SerializedName.class);
                // Fields without @SerializedName are skipped, and the serialized name is both what
                // gets filtered and what gets recorded as dirty.
                if (serializedName != null) {
                    String fieldName = serializedName.value();

                    if (isIgnoreField(fieldName)) {
                        continue;
                    }

                    if (isBaseColumn(fieldName)) {
                        continue;
                    }

                    // Makes private model fields readable through reflection.
                    field.setAccessible(true);
                    Object newValue = field.get(newObject);
                    Object oldValue = field.get(oldObject);
                    if (compareFieldValue(field, newValue, oldValue, strict) != 0) {
                        dirtyFields.add(fieldName);
                    }

                }
            }
        }
        return dirtyFields;
    }

    public static int compareFieldValue(Field f, Object v1, Object v2, boolean strict) {
        Class<?> cl = f.getType();
        // Starting at -1 means any case not handled below is reported as different.
        int cmp = -1;

        // Both values null are equal
        if ((v1 == null) && (v2 == null)) {
            cmp = 0;
        } else if (cl == String.class) {
            String nv1 = (String) v1;
            String nv2 = (String) v2;
            // For example, a String going from null to "" compares as 0, and so does an Integer
            // going from null to 0, because nulls become the empty or zero value.
            cmp = stringCompareTo(nv1, nv2);
        } else if (cl == boolean.class || cl == Boolean.class) {
            Boolean nv1 = (Boolean) v1;
            Boolean nv2 = (Boolean) v2;
            cmp = booleanCompareTo(nv1, nv2);
        } else if (cl == int.class || cl == Integer.class) {
            Integer nv1 = (Integer) v1;
            Integer nv2 = (Integer) v2;
            cmp = intCompareTo(nv1, nv2);
        } else if (cl == long.class || cl == Long.class) {
            Long nv1 = (Long) v1;
            Long nv2 = (Long) v2;
            cmp = longCompareTo(nv1, nv2);
        } else if (strict) {
            cmp = objectCompareTo(v1,v2);
        }

        return cmp;
    }

    public static int intCompareTo(Integer v1, Integer v2) {
        // Null is replaced by 0 before comparing, and the long and boolean helpers do the same
        // with 0L and false, so null never differs from the zero value.
        return Integer.valueOf(v1 == null ? 0 : v1.intValue()).compareTo(Integer.valueOf(v2 == null ? 0 : v2.intValue()));
    }

    public static int longCompareTo(Long v1, Long v2) {
        return Long.valueOf(v1 == null ? 0L : v1.longValue()).compareTo(Long.valueOf(v2 == null ? 0L : v2.longValue()));
    }

    public static int stringCompareTo(String v1, String v2) {
        // Null and empty strings are equal to each other; otherwise null becomes "" and ordinary
        // lexicographic order applies.
        return TextUtils.isEmpty(v1) && TextUtils.isEmpty(v2) ? 0 : (v1 == null ? "" : v1).compareTo(v2 == null ? "" : v2);
    }

    public static int booleanCompareTo(Boolean v1, Boolean v2) {
        return Boolean.valueOf(v1 == null ? false : v1.booleanValue()).compareTo(Boolean.valueOf(v2 == null ? false : v2.booleanValue()));
    }

    /**
     * Compare all fields using GSON serialize
     */
    public static int objectCompareTo(Object o1, Object o2) {
        // Two values compare equal only when their JSON strings match exactly.
        String json1 = GsonFactory.getCacheFactory().toJson(o1);
        String json2 = GsonFactory.getCacheFactory().toJson(o2);
        return stringCompareTo(json1, json2);
    }

    // ------------------------------------------------------------------------------------------
    // ---> Fields
    // ------------------------------------------------------------------------------------------

    public static final Set<OrmliteLoader<?>> sActiveLoaders    = Collections.newSetFromMap(new WeakHashMap<OrmliteLoader<?>,Boolean>());

    /**
     * Per-record observers keyed by id and held through weak references, so registering does not
     * keep an observer alive; cleared references are skipped on notify.
     */
    public final Map<Long, WeakReference<ContentObserver>>                mContentObservers = new HashMap<Long,WeakReference<ContentObserver>>();
    /**
     * Observers told which model class changed; the set is copied under its own lock before they
     * are called.
     */
    public final Set<com.evvinex.caredroid.careapp.content.dao.DaoObserver>                                         mDaoObservers = new HashSet<com.evvinex.caredroid.careapp.content.dao.DaoObserver>();

    /**
     * Chooses the store path for create, update and createOrUpdate, and is required before content
     * observers can be registered.
     */
    public boolean                                                        mIsSyncableDao;
    /**
     * When false, the write methods skip notification entirely.
     */
    public boolean                                                        mIsContributingToLoaderChanges;

    // ------------------------------------------------------------------------------------------
    // ---> Constructor
    // ------------------------------------------------------------------------------------------

    public BaseDao(ConnectionSource connectionSource, DatabaseTableConfig<T> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    public BaseDao(Class<T> dataClass) throws SQLException {
        super(dataClass);
    }

    public BaseDao(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    // ------------------------------------------------------------------------------------------
    // --->
    // ------------------------------------------------------------------------------------------

    @Override
    public Object clone() {
        try{
            return super.clone();
        } catch(CloneNotSupportedException e){
            // Callers get null instead of an exception if cloning is refused.
            return null;
        }
    }

    @Override
    public int create(T data) throws SQLException {
        final int result;
        // A syncable DAO saves through store so that dirty fields and flags are set; the row count
        // comes from the status it returns.
        if(!mIsSyncableDao) {
            result = super.create(data);
        } else {
            result = store(data.getClass(),data).getNumLinesChanged();
        }
        // Notification follows only a write that touched at least one row.
        if(result > 0 && mIsContributingToLoaderChanges) {
            notifyContentChange(data);
        }
        return result;
    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(T data) throws SQLException {
        final CreateOrUpdateStatus result;
        if(!mIsSyncableDao) {
            result = super.createOrUpdate(data);
        } else {
            // The syncable path returns store's status directly, so its line count decides
            // notification below.
            result = store(data.getClass(), data);
        }
        if(result.getNumLinesChanged() > 0 && mIsContributingToLoaderChanges) {
            notifyContentChange(data);
        }
        return result;
    }

    @Override
    public T createIfNotExists(T data) throws SQLException {
        // Notification is sent whenever this DAO contributes, without checking whether a row was
        // actually created.
        final T result = super.createIfNotExists(data);
        if(mIsContributingToLoaderChanges) {
            notifyContentChange(data);
        }
        return result;
    }

    @Override
    public int update(T data) throws SQLException {
        final int result;
        if(!mIsSyncableDao) {
            result = super.update(data);
        } else {
            result = store(data.getClass(), data).getNumLinesChanged();
        }
        if(result > 0 && mIsContributingToLoaderChanges) {
            notifyContentChange(data);
        }
        return result;
    }

    @Override
    public int updateId(T data, Long newId) throws SQLException {
        // As with createIfNotExists, notification here does not depend on the returned count.
        final int result = super.updateId(data, newId);
        if(mIsContributingToLoaderChanges) {
            notifyContentChange(data);
        }
        return result;
    }

    @Override
    public int delete(T data) throws SQLException {
        final int result = super.delete(data);
        if(result > 0 && mIsContributingToLoaderChanges) {
            notifyContentChange(data);
        }
        return result;
    }

    @Override
    public int deleteById(Long id) throws SQLException {
        final int result = super.deleteById(id);
        if(result > 0 && mIsContributingToLoaderChanges) {
            // We don't have the data. So, we notify that something changed ...
            notifyContentChanges();
        }
        return result;
    }

    @Override
    public int deleteIds(Collection<Long> ids) throws SQLException {
        final int result = super.deleteIds(ids);
        if(result > 0 && mIsContributingToLoaderChanges) {
            // We don't have the data. So, we notify that something changed ...
            notifyContentChanges();
        }
        return result;
    }

    @Override
    public int delete(Collection<T> datas) throws SQLException {
        final int result = super.delete(datas);
        if(result > 0 && mIsContributingToLoaderChanges) {
            // We don't have the data. So, we notify that something changed ...
            notifyContentChanges();
        }
        return result;
    }

    @Override
    public int delete(PreparedDelete<T> preparedDelete) throws SQLException {
        final int result = super.delete(preparedDelete);
        if(result > 0 && mIsContributingToLoaderChanges) {
            // We don't have the data. So, we notify that something changed ...
            notifyContentChanges();
        }
        return result;
    }

    @Override
    public int update(PreparedUpdate<T> preparedUpdate) throws SQLException {
        final int result = super.update(preparedUpdate);
        if(result > 0 && mIsContributingToLoaderChanges) {
            // We don't have the data. So, we notify that something changed ...
            notifyContentChanges();
        }
        return result;
    }

    @Override
    public int updateRaw(String statement, String... arguments) throws SQLException {
        final int result = super.updateRaw(statement, arguments);
        if(result > 0 && mIsContributingToLoaderChanges) {
            // We don't have the data. So, we notify that something changed ...
            notifyContentChanges();
        }
        return result;
    }

    // ------------------------------------------------------------------------------------------
    // --->
    // ------------------------------------------------------------------------------------------

    private Dao.CreateOrUpdateStatus store(final Class<?> type, final T bean) throws SQLException {

        // The DAO registered in Content for the bean's runtime class does the lookup and the final
        // save.
        final BaseDao baseDao = Content.get().getBaseDao((Class) type);

        final T existing;
        try {
            final DirtyFields dirtyFields;
            // A local id of 0 means the bean was never stored, so it is saved as new with no dirty
            // fields.
            if(bean.getLocalId() != 0) {
                existing = (T) baseDao.queryForId(bean.getLocalId());
                // The remote id is taken from the stored row, so a bean built without one keeps
                // the id already saved.
                if(existing != null) {
                    bean.setId(existing.getId());
                }
                // Dirty fields can't be generated without the bean ID (remote id)
                if(TextUtils.isEmpty(bean.getId())) {
                    bean.setDirtyFields(null);
                    bean.setIsDirty(false);
                    bean.setIsNew(true);
                } else {
                    // With a stored row, the changed fields are added to the row's existing dirty
                    // list. For example, if the row had ["a"] dirty and field "b" now differs, the
                    // bean gets ["a", "b"].
                    dirtyFields = existing != null
                            ? getDirtyFields(existing, bean, existing.getDirtyFields())
                            : null;
                    bean.setDirtyFields(dirtyFields);
                    bean.setIsDirty(true);
                    bean.setIsNew(false);
                }
            } else {
                bean.setDirtyFields(null);
                bean.setIsDirty(false);
                bean.setIsNew(true);
            }

            // The status returned here gives create and update their changed-line counts.
            return baseDao.createOrUpdate(bean);
        } catch (Exception e) {
            // we must capture the 'Exception' type because getDirtyFields() has this signature
            throw new SQLException("Failed to generate dirty fields",e);
        }
    }

    // ------------------------------------------------------------------------------------------
    // ---> Observers
    // ------------------------------------------------------------------------------------------

    private void contributeToLoaderChanges(OrmliteLoader<?> loader) {
        // A null loader is ignored, and entries drop out of the weak set once a loader is garbage
        // collected.
        if(loader != null) {
            synchronized (sActiveLoaders) {
                sActiveLoaders.add(loader);
            }
        }
    }

    public void notifyContentChanges() {
        notifyContentChange(null);
    }

    public void notifyContentChange(final T data) {
        // DaoObservers are notified even when this DAO does not contribute; the loader and
        // content-observer passes below are gated by mIsContributingToLoaderChanges.
        notifyDaoObservers();

        final List<OrmliteLoader<?>> loaders;
        synchronized (sActiveLoaders) {
            // Both collections are copied under their locks, so callbacks run without holding them
            // and may register or unregister in the meantime.
            loaders = new ArrayList<OrmliteLoader<?>>(sActiveLoaders);
        }

        final Map<Long, WeakReference<ContentObserver>> observers;
        synchronized (mContentObservers) {
            observers = new HashMap<Long, WeakReference<ContentObserver>>(mContentObservers);
        }

        if(mIsContributingToLoaderChanges) {
            for (OrmliteLoader<?> loader : loaders) {
                // Reset or abandoned loaders are skipped.
                if(loader != null && !loader.isReset() && !loader.isAbandoned()) {
                    // Specific data type registration
                    if(loader.mDao.getClass().equals(this.getClass())) {
                        loader.onContentChanged();
                    }
                    // Generic data type registration
                    else if(loader.mNotifyChangesOn.contains(this.getClass())){
                        loader.onContentChanged();
                    }
                } else {
                    synchronized (sActiveLoaders) {
                    }
                }
            }
            // Notify content observers
            for(Long id:observers.keySet()) {
                WeakReference<ContentObserver> ref = observers.get(id);
                if(ref != null) {
                    ContentObserver observer = ref.get();
                    if(observer != null) {
                        observer.onContentChanged(id);
                    }
                }
            }
        }
    }

    public void registerDaoObserver(final com.evvinex.caredroid.careapp.content.dao.DaoObserver daoObserver) {
        // Because this is a HashSet, registering the same observer twice keeps only one entry.
        mDaoObservers.add(daoObserver);
    }

    public void unregisterDaoObserver(final com.evvinex.caredroid.careapp.content.dao.DaoObserver daoObserver) {
        mDaoObservers.remove(daoObserver);
    }

    public void notifyDaoObservers() {
        Set<com.evvinex.caredroid.careapp.content.dao.DaoObserver> daoObservers;
        synchronized (mDaoObservers) {
            daoObservers = new HashSet<com.evvinex.caredroid.careapp.content.dao.DaoObserver>(mDaoObservers);
        }
        for(com.evvinex.caredroid.careapp.content.dao.DaoObserver observer:daoObservers) {
            for(Class<?> modelType:observer.observableModels()) {
                // An observer is called once for each entry in observableModels that equals this
                // DAO's data class.
                if(BaseDao.this.getDataClass().equals(modelType)) {
                    observer.onContentChanged(BaseDao.this.getDataClass());
                }
            }
        }
    }

    public void registerContentObserver(long id, ContentObserver observer) {
        // Only syncable DAOs accept content observers, and registering again for the same id
        // replaces the earlier observer.
        if(!mIsSyncableDao) {
            throw new IllegalStateException("You must use getSyncableDao to register an observer");
        }
        mContentObservers.put(id, new WeakReference<ContentObserver>(observer));
    }

    public void unregisterContentObserver(long id) {
        if(!mIsSyncableDao) {
            throw new IllegalStateException("You must use getSyncableDao to unregister an observer");
        }
        mContentObservers.remove(Long.valueOf(id));
    }

    // ------------------------------------------------------------------------------------------
    // ---> Methods
    // ------------------------------------------------------------------------------------------

    public OrmliteSessionListLoader<T> getSessionListLoader(final Context context, PreparedQuery<T> query, boolean notifyLoadersOnChange) {
        // With notifyLoadersOnChange, the loader joins the shared weak set, so writes through any
        // matching DAO refresh it.
        final OrmliteSessionListLoader<T> loader = new OrmliteSessionListLoader<T>(context, this, query);
        if(notifyLoadersOnChange) {
            contributeToLoaderChanges(loader);
        }
        return loader;
    }

    public OrmliteSessionListLoader<T> getSessionListLoader(final Context context, PreparedQuery<T> query, boolean notifyLoadersOnChange, LoaderResult.PostLoaderProcessor<List<T>> postLoaderProcessor) {
        // Same registration as the overload above, with the post-processor handed to the loader
        // for its loaded lists.
        final OrmliteSessionListLoader<T> loader = new OrmliteSessionListLoader<T>(context, this, query, postLoaderProcessor);
        if(notifyLoadersOnChange) {
            contributeToLoaderChanges(loader);
        }
        return loader;
    }

    public void setContributeToLoaderChanges(boolean contributing) {
        // Takes effect on the next write; it gates both whether writes notify and whether
        // notifyContentChange reaches loaders and content observers.
        mIsContributingToLoaderChanges = contributing;
    }

    public void setSyncableDao(final boolean syncable) {
        // This must be true before registerContentObserver or unregisterContentObserver is called,
        // since both otherwise throw IllegalStateException.
        mIsSyncableDao = syncable;
    }

    public boolean isSyncableDao() {
        return mIsSyncableDao;
    }
}
