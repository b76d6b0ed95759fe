/*
 * Turns one decoded barcode into a stored scan entry. It renders the capture with the barcode's
 * result points and a text caption onto a padded bitmap, writes that bitmap as a JPEG into the
 * session's cache, then writes a JSON record of format, type and data beside it. builder is the
 * only way in and does all of this inside the constructor, so an instance exists only when both
 * writes finished without throwing. The rendered bitmap stays in memory for getResultBitmap but is
 * not part of the JSON.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.evvinex.caredroid.careapp.utils.IOUtils;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class BarcodeScanInfo extends ScanInfo {

    @SerializedName("format")
    @Expose
    private String mFormat;

    @SerializedName("type")
    @Expose
    private String mType;

    @SerializedName("datas")
    @Expose
    private String mDatas;

    private Bitmap mResultBitmap;

    /**
     * Both streams start null so the finally block can close whichever were opened; any failure is
     * logged and rethrown wrapped as "Failed to add the scan".
     */
    private BarcodeScanInfo(ScanSession session, Bitmap sourceBitmap, Result resultQr, ResultHandler resultHandler, float scaleFactor)
            throws Exception {
        super(session.getId(), ScanType.BARCODE_SCAN);

        OutputStream out = null;
        OutputStream outResults = null;

        try {
            ScanSessionManager sessionManager = session.getScanSessionManager();
            ScanCache scanCache = ScanCache.get(sessionManager.getContext());

            mResultBitmap = drawBarcodeResults(sessionManager.getContext(), sourceBitmap, resultQr, resultHandler, scaleFactor);

            // Save the annotated capture
            File capture = scanCache.getImageFile(mSessionId, mScanId);
            out = new FileOutputStream(capture);
            mResultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

            // Save the scan infos
            mFormat = resultQr.getBarcodeFormat().toString();
            mType = resultHandler.getType().toString();
            mDatas = resultQr.getText();

            File info = scanCache.getInfoFile(mSessionId, mScanId);
            outResults = new FileOutputStream(info);

            outResults.write(serialize().getBytes());
        } catch (Exception e) {
            ScanLog.e(e);
            throw new Exception("Failed to add the scan", e);
        } finally {
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(outResults);
        }
    }

    public static BarcodeScanInfo builder(ScanSession session, Bitmap sourceBitmap, Result resultQr, ResultHandler resultHandler,
            float scaleFactor) throws Exception {
        return new BarcodeScanInfo(session, sourceBitmap, resultQr, resultHandler, scaleFactor);
    }

    /**
     * Builds a canvas 300 px wider and taller than the capture so the caption fits below it, and
     * multiplies each result point's coordinates by scaleFactor before drawing. With no result
     * points, the padded bitmap is returned without any drawing.
     */
    private static Bitmap drawBarcodeResults(Context context, Bitmap barcode, Result rawResult, ResultHandler resultHandler, float scaleFactor) {
        ResultPoint[] points = rawResult.getResultPoints();
        Bitmap bitmap = Bitmap.createBitmap(barcode.getWidth() + 300, barcode.getHeight() + 300, barcode.getConfig());

        if (points != null && points.length > 0) {
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();

            Paint paintBack = new Paint();
            paintBack.setColor(Color.WHITE);
            // White is painted over the whole canvas first, then the capture at the origin, so the
            // 300 px margin to the right and below stays white.
            canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paintBack);
            canvas.drawBitmap(barcode, 0, 0, paint);

            paint.setColor(context.getResources().getColor(R.color.result_points));
            // Two points are joined by a 4 px line; four points for UPC-A or EAN-13 become two
            // separate segments, 0 to 1 and 2 to 3, at the Paint's default stroke width; any other
            // count is drawn as 10 px dots, skipping null points.
            if (points.length == 2) {
                paint.setStrokeWidth(4.0f);
                canvas.drawLine(points[0].getX() * scaleFactor, points[0].getY() * scaleFactor, points[1].getX() * scaleFactor, points[1].getY() * scaleFactor, paint);
            } else if (points.length == 4 && (rawResult.getBarcodeFormat() == BarcodeFormat.UPC_A || rawResult.getBarcodeFormat() == BarcodeFormat.EAN_13)) {
                // UPC-A / EAN-13 with four points: draw two lines
                canvas.drawLine(points[0].getX() * scaleFactor, points[0].getY() * scaleFactor, points[1].getX() * scaleFactor, points[1].getY() * scaleFactor, paint);
                canvas.drawLine(points[2].getX() * scaleFactor, points[2].getY() * scaleFactor, points[3].getX() * scaleFactor, points[3].getY() * scaleFactor, paint);
            } else {
                paint.setStrokeWidth(10.0f);
                for (ResultPoint point : points) {
                    if (point != null) {
                        canvas.drawPoint(point.getX() * scaleFactor, point.getY() * scaleFactor, paint);
                    }
                }
            }

            float originX = 0;
            // Caption lines sit 60 px apart, starting 60 px below the capture: for a 480 px tall
            // capture they land at y = 540, 600 and 660, inside the 780 px canvas.
            float originY = barcode.getHeight() + 60;

            Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintText.setColor(Color.RED);
            paintText.setFakeBoldText(true);
            paintText.setTextSize(40);

            canvas.drawText("Format: " + rawResult.getBarcodeFormat().toString(), originX, originY, paintText);
            originY += 60;
            canvas.drawText("Type: " + resultHandler.getType().toString(), originX, originY, paintText);
            originY += 60;
            canvas.drawText("Data: " + rawResult.getText(), originX, originY, paintText);
        }
        return bitmap;
    }

    public String getFormat() {
        return mFormat;
    }

    public String getType() {
        return mType;
    }

    public String getDatas() {
        return mDatas;
    }

    public Bitmap getResultBitmap() {
        return mResultBitmap;
    }

    @Override
    public String serialize() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();

        return gsonBuilder.create().toJson(this, BarcodeScanInfo.class);
    }

}
