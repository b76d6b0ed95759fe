package com.evvinex.caredroid.careapp.utils;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;

public class Streams {

    /**
     * Reads the whole content of the reader into a string, then closes it.
     *
     * @param pReader a stream to read from
     * @return the content that was read
     */
    public static String readFully(Reader pReader) throws IOException {
        try {
            StringWriter writer = new StringWriter();
            char[] buffer = new char[1024];
            // Reads in 1024-char chunks until read returns -1 at end of stream.
            for (int count; (count = pReader.read(buffer)) != -1;) {
                writer.write(buffer, 0, count);
            }
            return writer.toString();
        } finally {
            pReader.close();
        }
    }
}
