/*
 * Swaps incoming network events for custom events registered with the same id. The constructor
 * groups the custom list by id. filter returns the first candidate with a non-null custom field
 * and a matching type, stamped with the input's timestamp, and otherwise returns the input
 * unchanged.
 */
package com.jalvibex.library.events.processors;

import com.jalvibex.library.serverapi.data.event.NetworkEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NetworkEventMerger implements Filter<NetworkEvent> {
    public final HashMap<String, List<NetworkEvent>> eventsById = new HashMap<>();

    public NetworkEventMerger(List<NetworkEvent> customEvents) {
        if (customEvents != null) {
            for (NetworkEvent customEvent : customEvents) {
                // Events sharing an id are appended to one list in input order, so the first
                // registered candidate wins in filter.
                List<NetworkEvent> events = this.eventsById.get(customEvent.id);
                if (events == null) {
                    events = new ArrayList<>();
                }

                events.add(customEvent);
                this.eventsById.put(customEvent.id, events);
            }
        }
    }

    @Override
    public NetworkEvent filter(NetworkEvent input) {
        // An id with no registered custom events passes through untouched.
        final List<NetworkEvent> customEventCandidates = this.eventsById.get(input.id);
        if (customEventCandidates == null) {
            return input;
        }

        // Null candidates and those without custom data are skipped. Type must be equal, and
        // input.type is dereferenced, so it must be non-null.
        for (NetworkEvent candidate : customEventCandidates) {
            if (candidate != null &&
                    candidate.custom != null &&
                    input.type.equals(candidate.type)) {
                // The stored candidate itself is mutated and returned. Every later match on it
                // overwrites its timestamp again.
                candidate.timestamp = input.timestamp;
                return candidate;
            }
        }

        return input;
    }

    @Override
    public boolean isChanged() {
        return false;
    }
}
