/*
 * Persists tracking preferences through the inherited ModuleLocalSettings store: per-person sets
 * of favorite, hidden and prefetched trackers, a per-person tracker ordering stored as JSON, and
 * two global counters for sessions and recorded tracker events. Per-person keys are a prefix
 * constant with the person id appended, so each person gets separate entries. The private set
 * getters return a new HashSet copy, and the public mutators change that copy and write the whole
 * set back. The constructor seeds the event counter and, through a posted Handler message,
 * registers a logout callback that calls clear().
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.content.Context;
import android.os.Handler;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TrackingLocalSettings extends ModuleLocalSettings {

    public static final String TAG = TrackingLocalSettings.class.getSimpleName();

    /**
     * Prefix ending in a dot; getFavoriteKey appends the person id, so person 42 reads and writes
     * the prefix followed by "42". The ordering, hidden and prefetch prefixes work the same way.
     */
    public static final String KEY_FAVORITE_TRACKERS = Authorities.createKeyConst(TAG, "favorite.");

    public static final String KEY_FAVORITE_TRACKERS_CHANGED = Authorities.createKeyConst(TrackingLocalSettings.class.getSimpleName(), "favoritesChanged");

    public static final String KEY_ORDER_OF_TRACKERS = Authorities.createKeyConst(TAG, "ordering.");

    public static final String KEY_HIDDEN_TRACKERS = Authorities.createKeyConst(TAG, "hidden.");

    public static final String KEY_TRACKER_PREFETCH = Authorities.createKeyConst(TAG, "prefetch.");

    public static final String KEY_SESSION_COUNT = Authorities.createKeyConst(TAG, "sessions");

    public static final String KEY_NUM_TRACKERS_RECORDED = Authorities.createKeyConst(TAG, "numTrackersRecorded");

    /**
     * shouldShowPharmacyBanner turns true once the session count reaches 3.
     */
    public static final int SESSION_PHARMACY_BANNER_THRESHOLD = 3;

    /**
     * hideEmptyState raises the session count to this value.
     */
    public static final int SESSION_EMPTY_STATE_THRESHOLD = 2;

    public TrackingLocalSettings(Context context, String path) {
        super(context, path);
        // Registration is deferred by posting to a Handler bound to the constructing thread's
        // Looper, so that thread must have a Looper.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                SessionController.getInstance().mSessionCallbacks.add(new SessionController.CallbackAdapter() {
                    @Override
                    public void onSessionLogoutStarted() {
                        // Runs when logout begins, so stored favorites, orderings and counters are
                        // not kept into the next session.
                        clear();
                    }
                });
            }
        });
        // Seeds the counter only when it is absent, so a count stored earlier survives a later
        // construction.
        if (!contains(KEY_NUM_TRACKERS_RECORDED)) {
            putInt(KEY_NUM_TRACKERS_RECORDED, 0);
        }
    }

    /**
     * Reads a copy of the person's favorites, adds or removes the tracker, and writes the full set
     * back. Removing a tracker that is not present still rewrites the unchanged set.
     */
    public void favorite(String tracker, long personId, boolean favorite) {
        final Set<String> favorites = getFavoriteModules(personId);
        if (favorite) {
            favorites.add(tracker);
        } else {
            favorites.remove(tracker);
        }
        setFavoriteModules(favorites, personId);
    }

    public int getNumTrackerEventsRecoded() {
        return getInt(KEY_NUM_TRACKERS_RECORDED);
    }

    /**
     * Parses the stored JSON. When nothing is stored, Gson returns null and a default ordering is
     * built in registry order and saved, so later calls return the same mapping. For example,
     * registry trackers A, B, C give {0: A, 1: B, 2: C}.
     */
    public TrackerOrdering getOrdering(long personId) {
        final String orderingKey = getOrderingKey(personId);
        final String orderingStr = getString(orderingKey);

        TrackerOrdering ordering = GsonFactory.getCacheFactory().fromJson(orderingStr, TrackerOrdering.class);
        if (ordering == null) {
            ordering = new TrackerOrdering();
            int index = 0;
            for (Tracker tracker : TrackingRegistry.getInstance().getAllTrackers()) {
                ordering.put(index, tracker.getType());
                index++;
            }
            putString(orderingKey, GsonFactory.getCacheFactory().toJson(ordering));
        }
        return ordering;
    }

    public int getSessionCount() {
        return getInt(KEY_SESSION_COUNT);
    }

    /**
     * Marks the empty state as dismissed by raising the session count to the empty-state
     * threshold; a count already past it is left as it is.
     */
    public void hideEmptyState() {
        if (getSessionCount() < SESSION_EMPTY_STATE_THRESHOLD) {
            putInt(KEY_SESSION_COUNT, SESSION_EMPTY_STATE_THRESHOLD);
        }
    }

    public void hide(String tracker, long personId) {
        final Set<String> hiddenSet = getHiddenModules(personId);
        hiddenSet.add(tracker);
        setHiddenModules(hiddenSet, personId);
    }

    public void incrementSessionCount() {
        putInt(KEY_SESSION_COUNT, getSessionCount() + 1);
    }

    public void incrementTrackerEventsRecorded() {
        // Read-increment-write with no synchronization, so each call adds one to the stored value.
        final int numTracked = getNumTrackerEventsRecoded() + 1;
        putInt(KEY_NUM_TRACKERS_RECORDED, numTracked);
    }

    public boolean isFavorite(String tracker, long personId) {
        return getFavoriteModules(personId).contains(tracker);
    }

    public boolean isHidden(String tracker, long personId) {
        return getHiddenModules(personId).contains(tracker);
    }

    public boolean isTrackerPrefetchDone(String tracker, long personId) {
        return getPrefetchedModules(personId).contains(tracker);
    }

    public void setOrdering(TrackerOrdering ordering, long personId) {
        putString(getOrderingKey(personId), GsonFactory.getCacheFactory().toJson(ordering));
    }

    public void setTrackerPrefetchDone(String tracker, long personId) {
        final Set<String> prefetchedSet = getPrefetchedModules(personId);
        prefetchedSet.add(tracker);
        setPrefetchedModules(prefetchedSet, personId);
    }

    public boolean shouldShowPharmacyBanner() {
        return getSessionCount() >= SESSION_PHARMACY_BANNER_THRESHOLD;
    }

    public void show(String tracker, long personId) {
        final Set<String> hiddenSet = getHiddenModules(personId);
        hiddenSet.remove(tracker);
        setHiddenModules(hiddenSet, personId);
    }

    private String getFavoriteKey(long personId) {
        return KEY_FAVORITE_TRACKERS + personId;
    }

    /**
     * A missing set is replaced by an empty one that is stored at once. An existing set is copied,
     * so callers change a separate set and persist it only through setFavoriteModules.
     */
    private Set<String> getFavoriteModules(long personId) {
        Set<String> favorites = getStringSet(getFavoriteKey(personId));
        if (favorites == null) {
            favorites = new HashSet<String>();
            setFavoriteModules(favorites, personId);
        } else {
            favorites = new HashSet<String>(favorites);
        }
        return favorites;
    }

    private Set<String> getHiddenModules(long personId) {
        Set<String> hidden = getStringSet(getHideShowKey(personId));
        if (hidden == null) {
            hidden = new HashSet<String>();
            setHiddenModules(hidden, personId);
        } else {
            hidden = new HashSet<String>(hidden);
        }
        return hidden;
    }

    private String getHideShowKey(long personId) {
        return KEY_HIDDEN_TRACKERS + personId;
    }

    private String getOrderingKey(long personId) {
        return KEY_ORDER_OF_TRACKERS + personId;
    }

    private String getPrefetchKey(long personId) {
        return KEY_TRACKER_PREFETCH + personId;
    }

    private Set<String> getPrefetchedModules(long personId) {
        Set<String> prefetched = getStringSet(getPrefetchKey(personId));
        if (prefetched == null) {
            prefetched = new HashSet<String>();
            setPrefetchedModules(prefetched, personId);
        } else {
            prefetched = new HashSet<String>(prefetched);
        }
        return prefetched;
    }

    private void setFavoriteModules(Set<String> moduleId, long personId) {
        putStringSet(getFavoriteKey(personId), moduleId);
    }

    private void setHiddenModules(Set<String> modules, long personId) {
        putStringSet(getHideShowKey(personId), modules);
    }

    private void setPrefetchedModules(Set<String> modules, long personId) {
        putStringSet(getPrefetchKey(personId), modules);
    }

    /**
     * Maps a display position to a tracker type, and is stored as JSON through GsonFactory.
     */
    public static class TrackerOrdering extends HashMap<Integer, String> {

        /**
         * Null-safe comparison in which null sorts first. For example, (null, 5) gives -1, (5,
         * null) gives 1, (null, null) and (3, 3) give 0, and (2, 7) gives -1.
         */
        public static int compareIntegers(Integer i1, Integer i2) {
            int compare = 0;
            if (i1 == null && i2 == null) {
                compare = 0;
            } else if (i1 == null || i2 == null) {
                compare = i1 != null ? 1 : -1;
            } else {
                if (i1 < i2) {
                    compare = -1;
                } else if (!i1.equals(i2)) {
                    compare = 1;
                }
            }
            return compare;
        }

        /**
         * Inverts the map into type to position. If two positions hold the same type, the kept
         * position depends on HashMap iteration order.
         */
        public Map<String, Integer> getReverseMapping() {
            Map<String, Integer> reverse = new HashMap<String, Integer>();
            for (Map.Entry<Integer, String> entry : entrySet()) {
                reverse.put(entry.getValue(), entry.getKey());
            }
            return reverse;
        }
    }
}
