/*
 * A value paired with the time it was recorded. collectInRange treats a time-ordered list as
 * intervals, each value holding from its timestamp until the next one's.
 */
package com.jalvibex.library.view;

import com.jalvibex.library.util.NumberUtils2;

import java.util.ArrayList;
import java.util.List;

public class TimestampedValue<T> implements Timestamped
{

    public final long timestamp;

    public final T    value;

    public TimestampedValue( T value, long timestamp )
    {
        this.value = value;
        this.timestamp = timestamp;
    }

    @Override
    public long getTimestamp()
    {
        return timestamp;
    }

    @Override
    public String toString()
    {
        return "CoordinatesInfo{" +
               "Coordinates=" + value +
               ", Timestamp=" + timestamp +
               '}';
    }

    public static <T> List<T> collectInRange(
            List<? extends TimestampedValue<T>> valueArray,
            long rangeStart,
            long rangeEnd,
            boolean skipSiblings
    )
    {
        ArrayList<T> result = new ArrayList<T>();
        // Walks pairs from newest to oldest and stops at the first interval that misses the range
        // and starts before rangeStart. Matches are therefore added newest first.
        for ( int i = valueArray.size(); --i > 0; )
        {
            TimestampedValue<T> current = valueArray.get( i - 1 );
            TimestampedValue<T> next = valueArray.get( i );
            if ( NumberUtils2.rangesIntersect( current.timestamp, next.timestamp, rangeStart, rangeEnd ) )
            {
                result.add( current.value );
            }
            else if ( current.timestamp < rangeStart )
            {
                break;
            }
        }
        // The last value's interval is tested up to Long.MAX_VALUE, and with skipSiblings it is
        // added regardless. It is appended after the older values, so it ends up last in the
        // result.
        if ( valueArray.size() > 0 )
        {
            TimestampedValue<T> last = valueArray.get( valueArray.size() - 1 );
            if ( skipSiblings || NumberUtils2.rangesIntersect( last.timestamp, Long.MAX_VALUE, rangeStart, rangeEnd ) )
            {
                result.add( last.value );
            }
        }
        return result;
    }
}
