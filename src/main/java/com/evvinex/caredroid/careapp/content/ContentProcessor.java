/*
 * Stores cached models, typically ones parsed from server responses, into the local ORMLite
 * database and returns a Reference to the local row that was written. The handle overloads call
 * isExists to look up a stored row, by server id or by a forced local _id. They insert when no row
 * is found, and otherwise update only when the version string is null or has changed, after an
 * optional merge callback. Child records can be linked to a parent found by server id, or to a
 * placeholder parent row created when none is stored yet. The StaleRefs helpers collect server id
 * to local id pairs for rows matching a query, which deleteStaleRefs later removes by local id;
 * updateRestStatus writes a server error status onto one row.
 */
package com.evvinex.caredroid.careapp.content;

import androidx.core.util.Pair;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class ContentProcessor {

    // remote (server) identifier column
    private static final String ID_COLUMN = "id";

    // local primary key column
    private static final String LOCAL_ID_COLUMN = "_id";

    /**
     * Column that updateRestStatus writes on its own, without touching the rest of the row.
     */
    private static final String REST_STATUS_COLUMN = "rest_status";

    // error code meaning "keep the status sent by the server"
    private static final int NO_INTERNAL_ERROR_CODE = 1;

    /**
     * The columns returned by columnsForMerge are selected on top of BASE_COLUMNS in isExists, so
     * the existingModel handed to merge carries only those loaded fields.
     */
    public interface MergeCallback<T extends BaseCachedModel> {
        /**
         * @return low level database columns that need to be selected when querying a record to be merged.
         * Only base columns are selected by default.
         */
        String[] columnsForMerge();

        /**
         * Called by the processor when we want to merge data between a model that exists in database and an object coming
         * from network (or wherever). What you need to do is update your objects and define what you want to keep from your
         * existing object and use/overwrite from the new object. It will then be saved to database like a regular object.
         *
         * @param existingModel Database model
         * @param modelToMerge  given model (from network)
         */
        void merge(T existingModel, T modelToMerge);
    }

    /**
     * When localIdForMerge returns non-zero, isExists matches on _id instead of the server id. The
     * localId overload of handle also stops taking its direct-update shortcut when given this type
     * of callback.
     */
    public interface ForceMergeCallback<T extends BaseCachedModel> extends MergeCallback<T> {
        /**
         * The local primary key used to identify this object (_id).
         * This is useful when you don't want to rely on the local model having the same remote primary key as the model you
         * want to save.
         */
        long localIdForMerge();
    }

    /**
     * Plain create-or-update with no parent and no merge step, so an existing row is overwritten
     * by the incoming model whenever the versions differ.
     */
    public static <T extends BaseCachedModel, D extends BaseDao<T>> Reference handle(D dao, T model) throws SQLException {
        return handle(null, dao, model, (MergeCallback<T>) null);
    }

    /**
     * A localId of 0 means the local row is unknown, so it falls back to the lookup by server id.
     * Any other value overwrites that row directly, with no existence query and no version check.
     */
    public static <T extends BaseCachedModel, D extends BaseDao<T>> Reference handle(D dao, T model, long localId) throws SQLException {
        if (localId == 0) {
            return handle(null, dao, model, (MergeCallback<T>) null);
        } else {
            model.setLocalId(localId);
            dao.update(model);
            return Reference.createForUpdate(localId);
        }
    }

    public static <T extends BaseCachedModel, D extends BaseDao<T>> Reference handle(D dao, T model,
                                                                                    MergeCallback<T> callback) throws SQLException {
        return handle(null, dao, model, callback);
    }

    public static <T extends BaseCachedModel, D extends BaseDao<T>> Reference handle(D dao, T model, long localId,
                                                                                    MergeCallback<T> callback) throws SQLException {
        // A ForceMergeCallback always takes the lookup path so that merge runs even with a
        // non-zero localId. A plain callback combined with a non-zero localId is never called,
        // because the direct update skips it.
        boolean forceCallback = callback instanceof ForceMergeCallback;
        if (localId == 0 || forceCallback) {
            return handle(null, dao, model, callback);
        } else {
            model.setLocalId(localId);
            dao.update(model);
            return Reference.createForUpdate(localId);
        }
    }

    public static <T extends BaseCachedModel, D extends BaseDao<T>> Reference handle(Reference parent, D dao,
                                                                                    T model,
                                                                                    MergeCallback<T> callback)
            throws SQLException {
        Reference reference;
        T existingModel = isExists(dao, model, callback);
        // The parent is set on the incoming model before either branch, so both an inserted row
        // and an updated row receive it.
        model.setParent(parent);
        if (existingModel == null) {
            // create
            dao.create(model);
            // The local id is read back from the model after create, so it relies on the DAO
            // filling in the generated _id.
            reference = new Reference(model.getLocalId(), true);
        } else {
            reference = Reference.createForUpdate(existingModel.getLocalId());
            // update
            String tempServerVersion = model.getVersion();
            String serverVersion = existingModel.getVersion();
            // If the stored version is "3" and the incoming one is "3", nothing is written, but
            // the update reference is still returned. If the incoming version is "4" or null,
            // merge runs and then the row is updated.
            if ((tempServerVersion == null) || !tempServerVersion.equals(serverVersion)) {
                if (callback != null) {
                    callback.merge(existingModel, model);
                }
                // The incoming model does not carry the stored row's _id, so it is copied over
                // here; without this, dao.update would not target the existing row.
                model.setLocalId(reference.mLocalId);
                dao.update(model);
            }
        }
        return reference;
    }

    /**
     * Returns the first matching stored row with only the selected columns filled, or null when
     * none matches. The result decides between create and update in handle.
     */
    public static <T extends BaseCachedModel, D extends BaseDao<T>> T isExists(D dao, T model,
                                                                               MergeCallback<T> callback)
            throws SQLException {
        QueryBuilder<T, Long> qb = dao.queryBuilder();
        qb.selectColumns(BaseCachedModel.BASE_COLUMNS);
        if (callback != null) {
            qb.selectColumns(callback.columnsForMerge());
        }
        long localId;
        // The assignment happens only for a ForceMergeCallback; a localIdForMerge of 0 falls
        // through to matching on the model's server id.
        if ((callback instanceof ForceMergeCallback)
                && ((localId = ((ForceMergeCallback) callback).localIdForMerge()) != 0)) {
            qb.where().eq(LOCAL_ID_COLUMN, localId);
        } else {
            String serverId = model.getId();
            qb.where().eq(ID_COLUMN, serverId);
        }
        return dao.queryForFirst(qb.prepare());
    }

    /**
     * The parent is resolved first, which may insert a placeholder row, and the child is then
     * stored with that parent and no merge callback.
     */
    public static <P extends BaseCachedModel, T extends BaseCachedModel, PDAO extends BaseDao<P>, D extends BaseDao<T>>
    Reference handle(PDAO parentDao, Class<P> modelClass, String parentId, D childDao, T model) throws SQLException {
        Reference parent = resolveParentReference(modelClass, parentDao, parentId);
        return handle(parent, childDao, model, (MergeCallback<T>) null);
    }

    /**
     * columnNameLocalId lets the caller choose the column to match localId against. If no row
     * matches, nothing is written, yet the returned Reference still reports localId as an update.
     */
    public static <P extends BaseCachedModel, T extends BaseCachedModel, PDAO extends BaseDao<P>, D extends BaseDao<T>>
    Reference handle(PDAO parentDao, Class<P> modelClass, String parentId, D childDao, T model, String columnNameLocalId,
                     long localId) throws SQLException {
        Reference parent = resolveParentReference(modelClass, parentDao, parentId);
        Reference result;
        if (localId == 0) {
            result = handle(parent, childDao, model, (MergeCallback<T>) null);
        } else {
            result = Reference.createForUpdate(localId);
            QueryBuilder<T, Long> qb = childDao.queryBuilder();
            qb.where().eq(columnNameLocalId, localId);
            T persistedModel = childDao.queryForFirst(qb.prepare());
            if (persistedModel != null) {
                model.setLocalId(persistedModel.getLocalId());
                model.setParent(parent);
                childDao.update(model);
            }
        }
        return result;
    }

    public static <T extends BaseCachedModel, D extends BaseDao<T>> Reference
    resolveParentReference(Class<T> modelClass, D dao, String id) throws SQLException {
        Reference parent;
        QueryBuilder<T, Long> qb = dao.queryBuilder();
        qb.selectColumns(BaseCachedModel.BASE_COLUMNS).where().eq(ID_COLUMN, id);
        T persistedParent = dao.queryForFirst(qb.prepare());
        // A stored parent whose local id is 0 is accepted only when the requested id is null;
        // otherwise a placeholder parent is built.
        if ((persistedParent != null) && (persistedParent.getLocalId() != 0 || id == null)) {
            parent = Reference.createForUpdate(persistedParent.getLocalId());
        } else {
            // parent does not exists yet, prepare a virtual parent to keep the relation, we need to mock up a
            // virtual reference to be able to link the current element to its parent. the virtual parent is only
            // useful to keep the relationship and will be changed later when the server updates the parent.
            try {
                // Requires modelClass to have a public constructor taking the server id as a
                // String. Any reflection, JSON or database failure in this block is rethrown as a
                // SQLException.
                T temporaryParent = modelClass.getConstructor(String.class).newInstance(id);
                String dump = GsonFactory.getCacheFactory().toJson(temporaryParent, modelClass);
                // The placeholder's own JSON dump is stored as its content version.
                temporaryParent.setContentVersion(dump);
                // The placeholder goes through the normal create-or-update path, and its Reference
                // becomes the parent link.
                parent = handle(dao, temporaryParent);
            } catch (Exception ex) {
                throw new SQLException("Error while building virtual parent reference.", ex);
            }
        }
        return parent;
    }

    /**
     * Loads every row of the type with all columns. Rows sharing a server id keep only the last
     * local id seen, because put overwrites earlier entries.
     */
    public static <T extends BaseCachedModel> StaleRefs getStaleRefs(Content provider, Class<T> clazz) throws SQLException {
        StaleRefs result = new StaleRefs();
        BaseDao<T> newDao = provider.getBaseDao(clazz);
        List<T> toRemove = newDao.queryForAll();
        for (BaseCachedModel cached : toRemove) {
            // put reference to stale cached object
            result.put(cached.getId(), cached.getLocalId());
        }
        return result;
    }

    /**
     * Only rows whose identifierColumn equals identifierValue and that have a non-null server id
     * are collected, and only the base columns are loaded.
     */
    public static <T extends BaseCachedModel> StaleRefs getStaleRefs(Content provider, Class<T> clazz,
                                                                     String identifierColumn,
                                                                     long identifierValue)
            throws SQLException {
        BaseDao<T> newDao = provider.getBaseDao(clazz);
        QueryBuilder<T, Long> qb = newDao.queryBuilder();
        qb.selectColumns(BaseCachedModel.BASE_COLUMNS).where().eq(identifierColumn, identifierValue).and().isNotNull(ID_COLUMN);
        return getStaleRefs(provider, clazz, qb.prepare());
    }

    public static <T extends BaseCachedModel> void deleteStaleRefs(Content provider, Class<T> clazz, StaleRefs refs)
            throws SQLException {
        // Throws NullPointerException for a null clazz, even when refs is null.
        clazz.toString();
        if (refs != null) {
            // Each value is a local primary key, so deletion is by _id and the server id keys are
            // ignored.
            for (long toDelete : refs.values()) {
                provider.getBaseDao(clazz).deleteById(toDelete);
            }
        }
    }

    /**
     * Each filter value is wrapped in SelectArg so that it is bound as a query argument rather
     * than written into the SQL text.
     */
    public static <T extends BaseCachedModel, VALUE> StaleRefs getStaleRefsInCollectionSafe(Content provider,
                                                                                            Class<T> clazz,
                                                                                            String identifierColumn,
                                                                                            long identifierValue,
                                                                                            String selectColumn,
                                                                                            List<VALUE> filterCollection)
            throws SQLException {
        ArrayList<SelectArg> safeList = new ArrayList<SelectArg>();
        for (VALUE value : filterCollection) {
            safeList.add(new SelectArg(value));
        }
        BaseDao<T> newDao = provider.getBaseDao(clazz);
        QueryBuilder<T, Long> qb = newDao.queryBuilder();
        qb.selectColumns(BaseCachedModel.BASE_COLUMNS).where().in(selectColumn, safeList).and().eq(identifierColumn, identifierValue).and().isNotNull(ID_COLUMN);
        return getStaleRefs(provider, clazz, qb.prepare());
    }

    /**
     * Adds one equality filter to the usual scope of identifierColumn equal to identifierValue
     * plus a non-null server id.
     */
    public static <T extends BaseCachedModel> StaleRefs getStaleRefsWithFilter(Content provider, Class<T> clazz,
                                                                               String identifierColumn,
                                                                               long identifierValue,
                                                                               String filterColumn,
                                                                               Object filterValue)
            throws SQLException {
        BaseDao<T> newDao = provider.getBaseDao(clazz);
        QueryBuilder<T, Long> qb = newDao.queryBuilder();
        qb.selectColumns(BaseCachedModel.BASE_COLUMNS).where().eq(identifierColumn, identifierValue).and().eq(filterColumn, filterValue).and().isNotNull(ID_COLUMN);
        return getStaleRefs(provider, clazz, qb.prepare());
    }

    /**
     * Matches rows where startColumn is at least startValue and endColumn is at most endValue,
     * inside the usual scope. Each extra pair adds one more AND-ed equality on column
     * filter.first.
     */
    @SafeVarargs
    public static <T extends BaseCachedModel> StaleRefs getStaleRefsWithinRange(Content provider, Class<T> clazz,
                                                                                String identifierColumn,
                                                                                long identifierValue,
                                                                                String startColumn,
                                                                                Comparable startValue,
                                                                                String endColumn, Comparable endValue,
                                                                                Pair<String, Object>... andFilters)
            throws SQLException {
        BaseDao<T> newDao = provider.getBaseDao(clazz);
        QueryBuilder<T, Long> qb = newDao.queryBuilder();
        Where<T, Long> where = qb.where();
        qb.selectColumns(BaseCachedModel.BASE_COLUMNS);
        where.ge(startColumn, startValue).and().le(endColumn, endValue).and().eq(identifierColumn, identifierValue).and().isNotNull(ID_COLUMN);
        if (andFilters != null) {
            for (Pair<String, Object> filter : andFilters) {
                where.and().eq(filter.first.toString(), filter.second);
            }
        }
        return getStaleRefs(provider, clazz, qb.prepare());
    }

    /**
     * Shared by the filtered variants. Each matching row contributes its server id as key and its
     * local id as value.
     */
    public static <T extends BaseCachedModel> StaleRefs getStaleRefs(Content provider, Class<T> clazz,
                                                                     PreparedQuery<T> prepare)
            throws SQLException {
        StaleRefs result = new StaleRefs();
        BaseDao<T> newDao = provider.getBaseDao(clazz);
        List<T> toRemove = newDao.query(prepare);
        for (BaseCachedModel cached : toRemove) {
            // put reference to stale cached object
            result.put(cached.getId(), cached.getLocalId());
        }
        return result;
    }

    /**
     * Only a ServerException is handled; any other exception leaves both the model and the row
     * unchanged.
     */
    public static <T extends BaseCachedModel> void updateRestStatus(Content provider, Class<T> modelClass,
                                                                    BaseCachedModel model, Exception exception,
                                                                    int errorCode) throws SQLException {
        // update the entity with REST status
        if (exception instanceof ServerException) {
            RestStatus restStatus = ((ServerException) exception).mRestStatus;
            // With errorCode 1, the code sent by the server is kept. With errorCode 5,
            // setInternalErrorCode(5) overwrites it on the RestStatus held by the exception, which
            // is then shared with the model.
            if (errorCode != NO_INTERNAL_ERROR_CODE) {
                restStatus.setInternalErrorCode(errorCode);
            }
            model.setRestStatus(restStatus);
            BaseDao<T> dao = provider.getBaseDao(modelClass);
            UpdateBuilder builder = dao.updateBuilder().updateColumnValue(REST_STATUS_COLUMN, restStatus);
            // Only the rest_status column of the row matching the model's local id is changed.
            builder.where().eq(LOCAL_ID_COLUMN, model.getLocalId());
            provider.getBaseDao(modelClass).update(builder.prepare());
        }
    }

    /**
     * Maps server id to local id. concatenate copies every entry from the other map, and its
     * values replace existing ones on the same key.
     */
    public static class StaleRefs extends HashMap<String, Long> {

        public static final long serialVersionUID = -7453049454511449789L;

        public void concatenate(StaleRefs staleRefs) {
            for (Map.Entry<String, Long> entry : staleRefs.entrySet()) {
                this.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Adds no behaviour to StaleRefs; it only declares its own serialVersionUID.
     */
    public static class ParseList extends StaleRefs {

        public static final long serialVersionUID = 4729947817274710543L;
    }
}
