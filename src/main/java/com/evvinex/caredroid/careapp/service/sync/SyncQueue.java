package com.evvinex.caredroid.careapp.service.sync;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Handle the sync queue which stores the pending sync request.
 */
public class SyncQueue {

    public final ConcurrentLinkedQueue<SyncParameters> mQueue;

    public SyncQueue() {
        mQueue = new ConcurrentLinkedQueue<>();
    }

    public synchronized void clear() {
        mQueue.clear();
    }

    public synchronized boolean isEmpty() {
        return mQueue.isEmpty();
    }

    /**
     * @return the first item in the queue, {@code null} if none are present.
     */
    public synchronized SyncParameters poll() {
        return mQueue.poll();
    }

    /**
     * Insert a new sync request.
     *
     * @param parameters the sync request, if the queue already contains this request this method does nothing.
     */
    public synchronized void queue(final SyncParameters parameters) {

        // Relies on SyncParameters equality. An identical pending request makes this call a no-op.
        if (!mQueue.contains(parameters)) {
            boolean addIt = true;
            try {
                // Scans the pending requests to merge, replace or drop, depending on the
                // strategies. Only requests without arguments are ever merged or replaced.
                for (final Iterator<SyncParameters> iterator = mQueue.iterator(); iterator.hasNext(); ) {

                    final SyncParameters old = iterator.next();

                    /**
                     * Extract the sync parameters.
                     */
                    final boolean forTheSamePerson = parameters.getPersonId() == old.getPersonId();
                    final boolean bothWithoutArguments = !parameters.hasArguments() && !old.hasArguments();

                    /**
                     * Merge partial syncs of the same person into the pending one.
                     */
                    if (parameters.getStrategy() == SyncParameters.Strategy.PARTIAL_FOR_PERSON && old.getStrategy() == SyncParameters.Strategy.PARTIAL_FOR_PERSON && forTheSamePerson && bothWithoutArguments) {
                        // The new types are added into the queued request in place, so that
                        // request covers both. The new one is not enqueued.
                        addIt = false;
                        for (Integer item : parameters.getContentTypes()) {
                            if (!old.getContentTypes().contains(item)) {
                                old.getContentTypes().add(item);
                            }
                        }
                        break;
                    } else if (parameters.getStrategy() == SyncParameters.Strategy.FULL_FOR_PERSON &&
                            old.getStrategy() == SyncParameters.Strategy.PARTIAL_FOR_PERSON &&
                            forTheSamePerson &&
                            bothWithoutArguments) {
                        /**
                         * If a partial sync of a profile already exists in the queue, but now a full sync is requested, replace the partial sync with the full one.
                         */
                        iterator.remove();
                    } else if (parameters.getStrategy() == SyncParameters.Strategy.FULL_BY_USER &&
                            bothWithoutArguments) {

                        /**
                         * Remove all current requests in favor of the more useful one that is incoming.
                         */
                        iterator.remove();
                    } else if (old.getStrategy() == SyncParameters.Strategy.FULL_BY_USER &&
                            bothWithoutArguments) {
                        /**
                         * Do not add a requested sync if this queue already have a pending FULL_BY_USER sync command, as it will be already synchronizing ALL profiles.
                         */
                        addIt = false;
                        break;
                    }
                }
            } catch (final Exception exception) {
                // An error during consolidation is reported but does not block the request. addIt
                // keeps whatever value it had at that point.
                CareDroidBugReport.report("Failed to consolidate sync queue", exception);
            }

            // Reached when no merge happened or an existing full-by-user request did not absorb
            // this one. Removed partial requests are replaced by this one.
            if (addIt) {
                mQueue.add(parameters);
            }
        }
    }
}
