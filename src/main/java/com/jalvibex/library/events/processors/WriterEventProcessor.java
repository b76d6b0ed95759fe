/*
 * Streams filtered events as JSON text to a writer, separated by commas. Opening and closing
 * brackets are not written here. Events the inherited filter turns into null write nothing.
 */
package com.jalvibex.library.events.processors;

import com.jalvibex.library.json.JsonSerializable;
import com.jalvibex.library.json.JsonUtils;

import java.io.IOException;
import java.io.Writer;

public class WriterEventProcessor<T extends JsonSerializable> extends EventProcessor {
    public final Writer writer;
    public boolean wroteItem;

    public WriterEventProcessor(Writer writer) {
        this.writer = writer;
    }

    public void write(T input) throws IOException {
        final T result = (T) super.process(input);
        if (result == null) {
            return;
        }

        // A comma goes only between items, so the first written item has none and dropped events
        // leave no stray separator.
        if (this.wroteItem) {
            this.writer.append(',');
        }
        // The event's JSON object is converted to a string and appended. An IOException from the
        // writer propagates to the caller of write or accept.
        final String json = JsonUtils.toJsonString(result.toJsonObject());
        this.writer.append(json);
        this.wroteItem = true;
    }

    @Override
    public void accept(Object value) throws IOException {
        this.write((T) value);
    }
}
