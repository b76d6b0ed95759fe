// Stand-in for the shaded mp4parser copy (com.googlecode.mp4parsercopy) that the app's
// CardIconStyler imports; the copy is not published. Hands on to the served isoparser's
// com.googlecode.mp4parser.h264.read.CAVLCReader (readUE, readBool are inherited).
package com.googlecode.mp4parsercopy.h264.read;

import java.io.IOException;
import java.io.InputStream;

public class CAVLCReader extends com.googlecode.mp4parser.h264.read.CAVLCReader {
    public CAVLCReader(InputStream is) throws IOException {
        super(is);
    }
}
