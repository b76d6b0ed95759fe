// Stand-in for Firebase ML Kit vision (on-device recognizers, not served by any registry).
package com.google.firebase.ml.vision.barcode;

import android.graphics.Point;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Reader;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/** Reads a PDF417 barcode from the image's luma plane with ZXing; an AAMVA text is a driver licence. */
public class FirebaseVisionBarcodeDetector implements Closeable {
    public Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
        final int width = image.mMetadata.mWidth;
        final int height = image.mMetadata.mHeight;
        try {
            final Result result = new PDF417Reader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(image.mBytes, width, height, 0, 0, width, height, false))));
            final ResultPoint[] points = result.getResultPoints();
            final Point[] corners = new Point[points.length];
            for (int i = 0; i < points.length; i++) {
                corners[i] = new Point((int) points[i].getX(), (int) points[i].getY());
            }
            final String raw = result.getText();
            final int type = raw.startsWith("@") && raw.contains("ANSI ") ? TYPE_DRIVER_LICENSE : TYPE_TEXT;
            return Tasks.forResult(Collections.singletonList(new FirebaseVisionBarcode(raw, FirebaseVisionBarcode.FORMAT_PDF417, type, corners)));
        } catch (NotFoundException | com.google.zxing.FormatException | com.google.zxing.ChecksumException e) {
            return Tasks.forResult(Collections.<FirebaseVisionBarcode>emptyList());
        }
    }

    private static final int TYPE_TEXT = 7;
    private static final int TYPE_DRIVER_LICENSE = FirebaseVisionBarcode.TYPE_DRIVER_LICENSE;

    @Override
    public void close() throws IOException {
    }
}
