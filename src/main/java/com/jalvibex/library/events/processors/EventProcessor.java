/*
 * Runs one input through an optional filter and then an optional listener, returning the possibly
 * replaced value. Subclasses call process before storing or writing the result.
 */
package com.jalvibex.library.events.processors;

public abstract class EventProcessor<T> implements Processor<T> {
    public Filter<T> filter;
    public Listener<T> listener;

    /**
     * This holds the filter's own change flag from the latest process call. It is left unchanged
     * when no filter is set.
     */
    public boolean wasFiltered;

    public void setFilter(Filter<T> filter) {
        this.filter = filter;
    }

    public void setListener(Listener<T> listener) {
        this.listener = listener;
    }

    @Override
    public boolean isChanged() {
        return this.wasFiltered;
    }

    public T process(T input) {
        T result = input;

        if (this.filter != null) {
            // The filter may return a different object or null. Null stops the listener and
            // signals the caller to drop the event.
            result = this.filter.filter(input);
            this.wasFiltered = this.filter.isChanged();
        }

        // The listener sees only the filtered result, never a dropped event.
        if (this.listener != null && result != null) {
            this.listener.onEvent(result);
        }

        return result;
    }
}
