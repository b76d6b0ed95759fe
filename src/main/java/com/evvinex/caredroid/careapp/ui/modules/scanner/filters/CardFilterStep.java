package com.evvinex.caredroid.careapp.ui.modules.scanner.filters;

import android.graphics.Rect;
import android.graphics.RectF;

import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common.FilterResult;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common.FilterStep;
import com.evvinex.carevision.CareVision;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

/**
 * Filter step that detects a card-shaped rectangle in the preview using the native CareVision
 * scanner.
 */
public class CardFilterStep extends FilterStep<CardFilterStep.CardFilterResult> {

    public static final String TAG = CardFilterStep.class.getName();
    /**
     * The callback is called when the card detection on a frame ends.
     */
    public Callback mCallback;

    public static CardFilterStep builder(BaseScanCameraHost baseScanCameraHost, Callback pictureCallback) {
        return new CardFilterStep(baseScanCameraHost, pictureCallback);
    }

    /**
     * A null callback becomes a no-op so finished and cancelled can call it directly.
     */
    public CardFilterStep(BaseScanCameraHost cameraHost, Callback callback) {
        super(cameraHost);

        if (callback == null) {
            callback = Callback.FALLBACK;
        }
        mCallback = callback;
    }

    @Override
    public void cancelled() {
        mCallback.onCardScanCancelled();
    }

    @Override
    public void finished(CardFilterResult cardFilterResult) {
        mCallback.onCardScanDone(cardFilterResult.mIsMatch, cardFilterResult);
    }

    @Override
    public CardFilterResult process(byte[] frameData) {
        // A new result per frame, so results can be kept by callers.
        final CardFilterResult cardFilterResult = new CardFilterResult(frameData);
        cardFilterResult.mIsMatch = false;
        final Map<byte[], ByteBuffer> byteBufferMapping = mCameraHost.getByteBufferMapping();
        // Only frames with a registered direct ByteBuffer can be scanned; others stay
        // non-matching.
        if (byteBufferMapping.containsKey(frameData)) {
            final ByteBuffer preview = byteBufferMapping.get(frameData);
            final List<Rect> detectedRects = CareVision.nativeCardScan(mCameraHost.getPreviewFormat(),
                    preview, mCameraHost.getPreviewBufferSize(), mPreviewWidth, mPreviewHeight);
            if (detectedRects != null && detectedRects.size() > 0) {
                final RectF matchedRect = cardFilterResult.mMatchRect;
                // Reset to an empty rect so the loop picks the rectangle with the largest area.
                matchedRect.set(0f, 0f, 0f, 0f);
                for (Rect rect : detectedRects) {
                    if (rect.width() * rect.height() > matchedRect.width() * matchedRect.height()) {
                        matchedRect.set(rect);
                    }
                }
                // Ensure a valid id card shape (horizontal rectangle)
                final double rectWidth = matchedRect.width();
                final double rectHeight = matchedRect.height();
                // Expected height to width ratio of the card shape; matches need height/width
                // between half this ratio and one and a half times it.
                final double ratio = 0.5943661971830986d;
                // Zero width or height would divide by zero, so such rectangles never match.
                if (rectWidth > 0 && rectHeight > 0) {
                    // Example: width 710, height 422 gives 422/710/0.594 ≈ 1.0, rounded 1, a match;
                    // height 800 gives ≈1.9, rounded 2, no match.
                    cardFilterResult.mIsMatch = Math.round(rectHeight / rectWidth / ratio) == 1;
                }
            }
        }
        return cardFilterResult;
    }

    @Override
    public void terminate() {
        /* Nothing to do */
    }

    public static final class CardFilterResult extends FilterResult {

        public boolean mIsMatch;
        public final RectF mMatchRect;

        public CardFilterResult(byte[] currentFrame) {
            super(currentFrame);
            mMatchRect = new RectF();
        }
    }

    /**
     * This callback allows a party to be notified when the card detection on a frame ends
     */
    public interface Callback {

        /**
         * This callback is called when a frame has been analysed

         * @param cardFilterResult  the frame processed
         */
        void onCardScanDone(boolean matchDetected, CardFilterResult cardFilterResult);

        /**
         * This callback is called when the card scan is cancelled
         */
        void onCardScanCancelled();

        Callback FALLBACK = new Callback() {
            @Override
            public void onCardScanDone(boolean isMatch, CardFilterResult cardFilterResult) {

            }

            @Override
            public void onCardScanCancelled() {

            }
        };

    }

}
