/*
 * Collects events that pass the inherited filter into a public list. Events for which the filter
 * returns null are dropped.
 */
package com.jalvibex.library.events.processors;

import com.jalvibex.library.serverapi.data.event.Event;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EventListProcessor<T extends Event> extends EventProcessor {
    public final List<T> events = new ArrayList<>();

    public void add(T input) {
        // process applies the filter and notifies the listener. A null result means the event was
        // filtered out and is never added.
        final T result = (T) super.process(input);
        if (result == null) {
            return;
        }

        this.events.add(result);
    }

    @Override
    public void accept(Object value) throws IOException {
        this.add((T) value);
    }

    public List<T> getEvents() {
        return this.events;
    }
}
