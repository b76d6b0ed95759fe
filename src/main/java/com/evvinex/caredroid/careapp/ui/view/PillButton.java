/*
 * Draws a button whose background is the pill_button drawable tinted with one colour, and switches
 * to a disabled colour pair when it is disabled. All three constructors lead into init, which
 * reads the PillButton styleable attributes by index, loads the colours and corner radius, and
 * applies the enabled background. When the contour attribute is true, onDraw also strokes a
 * rounded rectangle over the finished button.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;

public class PillButton extends AppCompatButton
{
  /**
   * Reused by every onDraw call so that drawing allocates no new rectangle.
   */
  public final RectF mBoundingBox = new RectF();
  public final int mBorderWidth;
  public Paint mContourPaint;
  public boolean mDrawContourOnly;
  public int mButtonColour;
  public int mTextColor;
  public int mDisabledButtonColor;
  public int mDisabledTextColor;

  public float mCornerRadius;

  public PillButton(Context context)
  {
    this(context, null);
  }

  public PillButton(Context context, AttributeSet attrs)
  {
    this(context, attrs, R.attr.buttonStyle);
  }

  public PillButton(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    mBorderWidth = 3;
    init(context, attrs, defStyleAttr);
  }

  private void init(Context context, AttributeSet attrs, int defStyleAttr)
  {
    final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PillButton);
    if (typedArray != null)
    {
      CareDroidTheme.createInstanceForEditMode(this);
      // Attribute index 2 gives the button colour; if it is absent, the accent colour of the theme
      // instance prepared on the line above is used.
      mButtonColour = typedArray.getColor(2, CareDroidTheme.getInstance().getColorAccent());
      mTextColor = context.getResources().getColor(R.color.pure_white);
      mDisabledButtonColor = context.getResources().getColor(R.color.cz_text_disabled);
      mDisabledTextColor = context.getResources().getColor(R.color.colorLabelInverse);
      mCornerRadius = getResources().getDimensionPixelSize(R.dimen.pill_button_corner_radius);
      mContourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      mContourPaint.setStyle(Paint.Style.STROKE);
      mContourPaint.setStrokeWidth(3);
      // Index 0 gives the stroke colour; the default 0 is a fully transparent ARGB colour, so the
      // outline is invisible unless the attribute is set.
      mContourPaint.setColor(typedArray.getColor(0, 0));
      mContourPaint.setDither(true);
      mDrawContourOnly = typedArray.getBoolean(1, false);
      // Only the background is applied here; the text colour fields take effect once setEnabled is
      // called.
      setPillButtonColour(mButtonColour);
      if (mDrawContourOnly)
      {
        // Clears the flag that lets the framework skip onDraw, so the contour is always painted.
        setWillNotDraw(false);
      }
      typedArray.recycle();
    }
  }

  @Override
  public void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    // Drawn after super.onDraw so the outline sits on top of the background and text. For a 200 by
    // 60 view with the 3 pixel border, the box becomes 1.5, 1.5, 198.5, 58.5.
    if (mDrawContourOnly)
    {
      mBoundingBox.set(0, 0, getWidth(), getHeight());
      // Inset by half the stroke width so the contour is not clipped
      mBoundingBox.set(mBoundingBox.left + (mBorderWidth / 2f), mBoundingBox.top + (mBorderWidth / 2f), mBoundingBox.right - (mBorderWidth / 2f), mBoundingBox.bottom - (mBorderWidth / 2f));
      canvas.drawRoundRect(mBoundingBox, mCornerRadius, mCornerRadius, mContourPaint);
    }
  }

  @Override
  public void setEnabled(final boolean enabled)
  {
    super.setEnabled(enabled);

    if (enabled)
    {
      setPillButtonColour(mButtonColour);
      setTextColor(mTextColor);
    }
    else
    {
      setPillButtonColour(mDisabledButtonColor);
      setTextColor(mDisabledTextColor);
    }
  }

  public void setLeftDrawable(final int drawableId)
  {
    setCompoundDrawablesWithIntrinsicBounds(VectorDrawableCompat.create(getResources(), drawableId, null), null, null, null);
  }

  public void setPillButtonColour(int colour)
  {
    // A fresh drawable is fetched and tinted on every call, so enabling and disabling simply
    // replace the whole background.
    Drawable buttonDrawable = ContextCompat.getDrawable(getContext(), R.drawable.pill_button);

    buttonDrawable.setColorFilter(colour, PorterDuff.Mode.SRC);

    setBackgroundDrawable(buttonDrawable);
  }


}
