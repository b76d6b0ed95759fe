/*
 * A frame layout that inflates the view_tile layout into itself and shows an image, a title and a
 * call-to-action text. At construction, init looks up the three child views and then applies the
 * styled attributes through the same public setters callers use later. The title and the
 * call-to-action hide themselves when given empty text, so a tile with no text attributes shows
 * only its image. The image size comes from attributes, with 48 as the default.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.evvinex.caredroid.careapp.R;

/**
 * Tile made of an image, a title and a call-to-action text; it has no two-argument-style
 * constructor with a style resource, so init receives 0 for it.
 */
public class TileView extends FrameLayout {

    // Definitions
    // ---------------------------------------------------------------------------------------------

    public static final float DEFAULT_IMAGE_SIZE = 48f;

    // UI Members
    // ---------------------------------------------------------------------------------------------

    public AppCompatImageView mImageView;
    public AppCompatTextView mTitleView;
    public AppCompatTextView mCtaView;

    // Constructors
    // ---------------------------------------------------------------------------------------------

    public TileView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public TileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public TileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    // Private and Protected Methods
    // ---------------------------------------------------------------------------------------------

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Inflating with attachToRoot true makes the layout's children children of this view,
        // which the findViewById calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.view_tile, this, true);
        mImageView = findViewById(R.id.view_tile_image);
        mTitleView = findViewById(R.id.view_tile_title);
        mCtaView = findViewById(R.id.view_tile_cta);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TileView, defStyleAttr, defStyleRes);
        if (ta != null) {
            // getDimension returns pixels, so the default of 48 is used as 48 raw pixels and is
            // not scaled for density.
            float imageWidth = ta.getDimension(3, DEFAULT_IMAGE_SIZE);
            float imageHeight = ta.getDimension(2, DEFAULT_IMAGE_SIZE);
            setImageSize((imageWidth != DEFAULT_IMAGE_SIZE) ? imageWidth : DEFAULT_IMAGE_SIZE,
                    (imageHeight != DEFAULT_IMAGE_SIZE) ? imageHeight : DEFAULT_IMAGE_SIZE);
            // getDrawable returns null when the attribute is absent, which clears the image's
            // background.
            setImage(ta.getDrawable(1));
            // Absent text attributes come back as null, so their views are hidden.
            setTitle(ta.getText(4));
            setCtaText(ta.getText(0));
            ta.recycle();
        }
    }

    // Public Methods
    // ---------------------------------------------------------------------------------------------

    public void setCtaText(CharSequence text) {
        // Null or empty text hides the view; the old text is left in it but is not shown.
        if (!TextUtils.isEmpty(text)) {
            mCtaView.setVisibility(VISIBLE);
            mCtaView.setText(text);
        } else {
            mCtaView.setVisibility(GONE);
        }
    }

    public void setImage(Drawable drawable) {
        // The drawable is set as the background, so it is stretched to the image view's bounds.
        mImageView.setBackground(drawable);
    }

    public void setImageSize(float width, float height) {
        // The existing layout params are changed in place, and fractional pixels are truncated, so
        // 48.7 becomes 48.
        ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
        layoutParams.width = (int) width;
        layoutParams.height = (int) height;
    }

    public void setTitle(CharSequence text) {
        // Same rule as setCtaText: null or empty text hides the title.
        if (!TextUtils.isEmpty(text)) {
            mTitleView.setVisibility(VISIBLE);
            mTitleView.setText(text);
        } else {
            mTitleView.setVisibility(GONE);
        }
    }

}
