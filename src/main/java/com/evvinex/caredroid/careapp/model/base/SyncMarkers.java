/*
 * Keeps the timestamps that incremental syncs need: one for the last full sync overall, one per
 * person for a full sync, and one per person within each connector type. Setters stamp
 * System.currentTimeMillis(), updating an existing entry or adding one, and getters return 0 when
 * no entry exists. The lists start null and are created lazily before use. JSON goes through the
 * internal-type Gson instance in both serialize and deserialize, so both must use it.
 */
package com.evvinex.caredroid.careapp.model.base;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * object storing all markers needed to support in application syncs
 */
public final class SyncMarkers extends BaseModel {

    /**
     * Groups the per-person markers of one connector type, identified by an int.
     */
    public static final class ConnectorMarker {

        @SerializedName("type")
        public int mType = 0;
        @SerializedName("markers")
        public List<EntityMarker> mMarkers = null;

        public ConnectorMarker(final int type, final List<EntityMarker> markers) {
            mType = type;
            mMarkers = markers;
        }

        @Override
        public String toString() {
            final StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("ConnectorMarker [mType=") //
                    .append(mType) //
                    .append(", mMarkers=") //
                    .append(mMarkers) //
                    .append("]");
            return stringBuilder.toString();
        }

    }

    /**
     * Pairs an entity id with the millisecond time of its last update.
     */
    public static final class EntityMarker {

        @SerializedName("entity_id")
        public long mEntityId = 0;

        @SerializedName("last_update")
        public long mLastUpdate = 0;

        public EntityMarker(final long entityId, final long lastUpdate) {
            mEntityId = entityId;
            mLastUpdate = lastUpdate;
        }

        @Override
        public String toString() {
            final StringBuilder _stringBuilder = new StringBuilder();
            _stringBuilder.append("Marker [mEntityId=") //
                    .append(mEntityId) //
                    .append(", mLastUpdate=") //
                    .append(mLastUpdate) //
                    .append("]");
            return _stringBuilder.toString();
        }

    }

    /** used in serialization/deserialization */
    @SerializedName("last_connector_sync")
    public List<ConnectorMarker> mLastConnectorSync = null;

    /** used in serialization/deserialization */
    @SerializedName("last_full_sync_for_person")
    public List<EntityMarker> mLastFullSyncForPerson = null;
    /** used in serialization/deserialization */
    @SerializedName("last_full_sync")
    public long mLastFullSync = 0;

    /**
     * Fields missing from the JSON stay null, which initializeArraysIfNeeded fixes before any list
     * is used.
     */
    public static SyncMarkers deserialize(final String jsonSyncMarkers) {
        return Primitives.wrap(SyncMarkers.class)
                .cast(GsonFactory.getInternalTypeFactory().fromJson(jsonSyncMarkers, (Type) SyncMarkers.class));
    }

    /**
     * Linear scan returning the first marker with the id, or null for a null list or no match; ids
     * stay unique because the setters update an existing match before adding.
     */
    private EntityMarker getMarkerFromList(final List<EntityMarker> markers, final long id) {
        EntityMarker result = null;
        if (markers != null) {
            for (final EntityMarker marker : markers) {
                if (marker.mEntityId == id) {
                    result = marker;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the live list kept inside the connector entry, so entries added by callers persist.
     */
    private List<EntityMarker> getMarkersForConnectorType(final int syncConnector) {
        List<EntityMarker> result = null;
        initializeArraysIfNeeded();
        for (final ConnectorMarker connectorMarker : mLastConnectorSync) {
            if (connectorMarker.mType == syncConnector) {
                result = connectorMarker.mMarkers;
                break;
            }
        }
        // A lookup for a missing type, say 3, adds {type 3, empty list}; even getLastConnectorSync
        // therefore leaves that entry behind in later serialized output.
        if (result == null) {
            result = new ArrayList<EntityMarker>();
            mLastConnectorSync.add(new ConnectorMarker(syncConnector, result));
        }
        return result;
    }

    /**
     * Needed after construction and after deserializing JSON that lacks these keys, because both
     * lists then start null.
     */
    private void initializeArraysIfNeeded() {
        if (mLastFullSyncForPerson == null) {
            mLastFullSyncForPerson = new ArrayList<EntityMarker>();
        }
        if (mLastConnectorSync == null) {
            mLastConnectorSync = new ArrayList<ConnectorMarker>();
        }
    }

    /**
     * For connector 2 and person 42 with no stamp yet, the empty list yields no marker and the
     * result is 0.
     */
    public long getLastConnectorSync(final int syncConnector, final long personId) {
        long result = 0;
        final EntityMarker marker = getMarkerFromList(getMarkersForConnectorType(syncConnector), personId);
        if (marker != null) {
            result = marker.mLastUpdate;
        }
        return result;
    }

    public long getLastFullSync() {
        return mLastFullSync;
    }

    public long getLastFullSyncForPerson(final long personId) {
        // Called before the lookup so the list exists, although getMarkerFromList also accepts
        // null.
        initializeArraysIfNeeded();
        long result = 0;
        final EntityMarker marker = getMarkerFromList(mLastFullSyncForPerson, personId);
        if (marker != null) {
            result = marker.mLastUpdate;
        }
        return result;
    }

    public String serialize() {
        final String jsonSyncMarkers = GsonFactory.getInternalTypeFactory().toJson(this, SyncMarkers.class);
        return jsonSyncMarkers;
    }

    /**
     * First call for (2, 42) adds a marker with the current time; a later call overwrites that
     * marker's time instead of adding a second one.
     */
    public void setLastConnectorSync(final int syncConnector, final long personId) {
        final List<EntityMarker> orderedMarkers = getMarkersForConnectorType(syncConnector);
        final EntityMarker marker = getMarkerFromList(orderedMarkers, personId);
        final long now = System.currentTimeMillis();
        if (marker == null) {
            orderedMarkers.add(new EntityMarker(personId, now));
        } else {
            marker.mLastUpdate = now;
        }
    }

    public void setLastFullSync() {
        // Uses wall-clock milliseconds, the same unit as the per-person markers.
        mLastFullSync = System.currentTimeMillis();
    }

    public void setLastFullSyncForPerson(final long personId) {
        // Makes sure the list exists before the add below.
        initializeArraysIfNeeded();
        final long now = System.currentTimeMillis();
        final EntityMarker marker = getMarkerFromList(mLastFullSyncForPerson, personId);
        if (marker == null) {
            mLastFullSyncForPerson.add(new EntityMarker(personId, now));
        } else {
            marker.mLastUpdate = now;
        }
    }

    @Override
    public String toString() {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SyncMarkers{") //
                .append("mLastFullSync=") //
                .append(mLastFullSync) //
                .append(", mLastFullSyncForPerson=") //
                .append(mLastFullSyncForPerson) //
                .append(", mLastConnectorSync=") //
                .append(mLastConnectorSync) //
                .append('}');
        return stringBuilder.toString();
    }

}
