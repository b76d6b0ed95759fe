package com.evvinex.caredroid.careapp.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.evvinex.caredroid.careapp.R;

/**
 * A view filled with a color except for a circular hole of a given diameter, centered on its top
 * edge. The view is transparent inside the hole and colored outside of it.
 */
public class AvatarPaddingView extends View {

    public final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path mPath = new Path();

    /**
     * Read from resources during field initialization, before any constructor body runs.
     */
    public float mAvatarWidth = getResources().getDimension(R.dimen.avatar_ultra_huge_size);

    public AvatarPaddingView(Context context) {
        super(context);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
    }

    public AvatarPaddingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
    }

    public AvatarPaddingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AvatarPaddingView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
    }

    private void setupPath() {
        final int width = getWidth();
        final int height = getHeight();

        mPath.reset();

        // With the EVEN_ODD fill rule, the area where the rectangle and the circle overlap is left
        // unfilled, which makes the hole. The circle's center is on the top edge, so only its
        // lower half cuts into the view.
        mPath.addRect(0, 0, width, height, Path.Direction.CW);
        // A width of 100 with an avatar width of 40 gives a hole centered at (50, 0) with radius
        // 20.
        mPath.addCircle(width / 2f, 0, mAvatarWidth / 2f, Path.Direction.CW);
        mPath.setFillType(Path.FillType.EVEN_ODD);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Fill the area outside the circular hole
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Rebuild the path for the new size
        setupPath();
    }

    public void setAvatarWidth(float width) {
        mAvatarWidth = width;
        // The path is rebuilt at once, so the new hole size shows on the next draw without waiting
        // for a size change.
        setupPath();
        invalidate();
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }
}
