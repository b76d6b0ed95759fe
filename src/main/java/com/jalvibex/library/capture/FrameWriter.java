package com.jalvibex.library.capture;

import com.jalvibex.library.JalvibexException;
import com.jalvibex.library.state.PlaneStride;
import com.jalvibex.library.state.RecordingState;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The buffer and stride may be null when frames are not taken from the image reader.
 */
public interface FrameWriter {
    void writeFrame(ByteBuffer bufferSource, PlaneStride stride, RecordingState state,
                    long timestamp, boolean lastFrame) throws IOException, JalvibexException;
}
