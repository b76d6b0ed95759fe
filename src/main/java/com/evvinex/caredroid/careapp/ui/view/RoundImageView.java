/*
 * Image view that paints a filled circle behind its image in one of two colors, both defaulting to
 * the theme's primary color. XML attributes may override each color and supply the image. The
 * color setters and toggleColor change the paint or the chosen color and invalidate, so the next
 * onDraw picks it up.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;

public class RoundImageView extends AppCompatImageView {

    public final Paint mColor1Paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final Paint mColor2Paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public boolean mUseFirstColor;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Runs before CareDroidTheme.getInstance() is read just below.
        CareDroidTheme.createInstanceForEditMode(this);
        mUseFirstColor = true;
        mColor1Paint.setColor(CareDroidTheme.getInstance().getPrimaryColor());
        mColor2Paint.setColor(CareDroidTheme.getInstance().getPrimaryColor());
        // Without this the view may skip onDraw and the circle would never be painted.
        setWillNotDraw(false);

        if (attrs != null) {
            // Reads colors and local drawable resource
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
            if (a != null) {
                // Styleable indices 1 and 2 hold the two colors and index 0 the image; missing
                // colors keep the primary color, and a zero resource leaves the image unset.
                mColor1Paint.setColor(a.getColor(1, mColor1Paint.getColor()));
                mColor2Paint.setColor(a.getColor(2, mColor2Paint.getColor()));
                int resId = a.getResourceId(0, 0);
                if (resId != 0) {
                    setImageResource(resId);
                }
                a.recycle();
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Circle centred in the canvas with a radius of half its width, so 80 by 80 gives radius
        // 40; it is drawn before super so the image sits on top.
        canvas.drawCircle(canvas.getWidth() / 2f, canvas.getHeight() / 2f, canvas.getWidth() / 2f, mUseFirstColor ? mColor1Paint : mColor2Paint);
        super.onDraw(canvas);
    }

    public void setColor1(int color) {
        mColor1Paint.setColor(color);
        invalidate();
    }

    public void setColor2(int color) {
        mColor2Paint.setColor(color);
        invalidate();
    }

    public void switchToColor1() {
        toggleColor(true);
    }

    public void switchToColor2() {
        toggleColor(false);
    }

    public void toggleColor(boolean useFirstColor) {
        mUseFirstColor = useFirstColor;
        invalidate();
    }
}
