/*
 * Marks objects that carry a timestamp; the nested EntryTrimmer drops old leading entries from
 * time-ordered lists.
 */
package com.jalvibex.library.view;

import java.util.List;

public interface Timestamped
{

    public static class EntryTrimmer
    {
        /**
         * Removes the head while the second entry is older than now minus cutoffTime, because the
         * head holds until the second entry's time; at least one entry always remains. With cutoff
         * 1000 at now 5000, the head goes while the second entry is before 4000.
         */
        public static void trimOlderThan( RectHistory rectHistory, final long cutoffTime )
        {
            long now = System.currentTimeMillis();
            while ( rectHistory.getRects().size() > 1
                    && rectHistory.getRects().get( 1 ).getTimestamp() < now - cutoffTime )
            {
                rectHistory.removeRect( 0 );
            }
        }

        public static void trimOlderThan( List<? extends Timestamped> timestampedCollection, final long cutoffTime )
        {
            long now = System.currentTimeMillis();
            while ( timestampedCollection.size() > 1
                    && timestampedCollection.get( 1 ).getTimestamp() < now - cutoffTime )
            {
                timestampedCollection.remove( 0 );
            }
        }
    }

    long getTimestamp();

}
