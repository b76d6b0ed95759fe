/*
 * A FrameLayout that holds a stack of views at the top and one view at the bottom right, and
 * slides them out of sight or back in as an attached AbsListView scrolls. As the list's scroll
 * listener, onScroll compares the first visible item with the one from the previous event to tell
 * the direction, then calls the show or hide methods. Those methods animate the view by its
 * measured height and notify a listener. Each side keeps its view, showing and locked flags,
 * animator, duration and listener in an Info object, and a locked side ignores scrolling. The top
 * container is added only in onFinishInflate, so the layout must be inflated from XML, and scroll
 * handling begins only after onScrollStateChanged has been called once.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

public class QuickReturnLayout extends FrameLayout implements AbsListView.OnScrollListener
{
  public int mScrollState = Integer.MIN_VALUE;
  /**
   * Starting at Integer.MAX_VALUE makes the first handled onScroll see a smaller first item, so
   * both views are shown.
   */
  public int mLastFirstVisibleItem = Integer.MAX_VALUE;
  public int mLastVisibleItemCount = Integer.MAX_VALUE;

  public QuickReturnTopViewInfo mQuickReturnTopViewInfo;
  public QuickReturnBottomViewInfo mQuickReturnBottomViewInfo;

  public LinearLayout mTopViewsContainer;

  public QuickReturnLayout(final Context context, final AttributeSet attrs)
  {
    super(context, attrs);

    // Built here but added as a child only in onFinishInflate, after the XML children.
    mTopViewsContainer = new LinearLayout(getContext());
    mTopViewsContainer.setOrientation(LinearLayout.VERTICAL);
    mQuickReturnTopViewInfo = new QuickReturnTopViewInfo();
    mQuickReturnTopViewInfo.mAnimationDuration = ViewUtils.getShortAnimTime(getContext());
    mQuickReturnBottomViewInfo = new QuickReturnBottomViewInfo();
    mQuickReturnBottomViewInfo.mAnimationDuration = ViewUtils.getShortAnimTime(getContext());
  }

  public View attachQuickReturnToBottom(final int viewRes)
  {
    return attachQuickReturnToBottom(viewRes, true);
  }

  public View attachQuickReturnToBottom(final int viewRes, final boolean isShowing)
  {
    return attachQuickReturnToBottom(CareDroidTheme.from(getContext()).inflate(viewRes, null), isShowing);
  }

  public View attachQuickReturnToTop(final int viewRes)
  {
    return attachQuickReturnToTop(viewRes, true);
  }

  public View attachQuickReturnToTop(final int viewRes, final boolean isShowing)
  {
    return attachQuickReturnToTop(CareDroidTheme.from(getContext()).inflate(viewRes, null), isShowing);
  }

  public View attachQuickReturnToTop(final View view)
  {
    return attachQuickReturnToTop(view, true);
  }

  public View attachQuickReturnToBottom(final View view, final boolean isShowing)
  {
    // Added straight to this frame, anchored bottom right, so it draws above earlier children. The
    // isShowing flag is only recorded and the view is not moved here; the flag decides whether the
    // next show or hide call animates.
    addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM));
    mQuickReturnBottomViewInfo.mView = view;
    mQuickReturnBottomViewInfo.mIsShowing = isShowing;
    return view;
  }

  public View attachQuickReturnToTop(final View view, final boolean isShowing)
  {
    // A clickable view consumes its touches, so taps on the top bar do not fall through to the
    // list underneath.
    view.setClickable(true);
    if (mTopViewsContainer != null)
    {
      mTopViewsContainer.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
    // Several top views can stack in the container, but the Info tracks only the most recently
    // attached one.
    mQuickReturnTopViewInfo.mView = view;
    mQuickReturnTopViewInfo.mIsShowing = isShowing;
    return view;
  }

  public void detachQuickReturnFromTop(final View view)
  {
    mTopViewsContainer.removeView(view);
    final int childCount = mTopViewsContainer.getChildCount();
    if (childCount > 0)
    {
      // The last remaining child becomes the tracked top view; if no children remain, mView is
      // left as it was.
      mQuickReturnTopViewInfo.mView = mTopViewsContainer.getChildAt(childCount - 1);
    }
  }

  public <T extends View> T findQuickReturnBottomView(final int viewId)
  {
    // Requires a bottom view to have been attached, since mView is dereferenced directly.
    return mQuickReturnBottomViewInfo.mView.findViewById(viewId);
  }

  public <T extends View> T findQuickReturnTopView(final int viewId)
  {
    return mQuickReturnTopViewInfo.mView.findViewById(viewId);
  }

  @SuppressWarnings("unchecked")
  public <T extends View> T getQuickReturnBottomView()
  {
    return (T) mQuickReturnBottomViewInfo.mView;
  }

  @SuppressWarnings("unchecked")
  public <T extends View> T getQuickReturnTopView()
  {
    return (T) mQuickReturnTopViewInfo.mView;
  }

  private int getPaddingBottomWithForeground()
  {
    return Math.max(getPaddingBottom(), 0);
  }

  private int getPaddingLeftWithForeground()
  {
    return Math.max(getPaddingLeft(), 0);
  }

  private int getPaddingRightWithForeground()
  {
    return Math.max(getPaddingRight(), 0);
  }

  private int getPaddingTopWithForeground()
  {
    return Math.max(getPaddingTop(), 0);
  }

  public void hideQuickReturnBottomView()
  {
    hideQuickReturnBottomView(false);
  }

  public void hideQuickReturnBottomView(final boolean hideReturnBottomView)
  {
    if (mQuickReturnBottomViewInfo.mView != null)
    {
      if (mQuickReturnBottomViewInfo.mIsShowing)
      {
        performQuickReturnBottomViewHideAnim();
        // The flag flips as soon as the animation is scheduled, so the listener sees the new state
        // before the slide has run.
        mQuickReturnBottomViewInfo.mIsShowing = false;
        mQuickReturnBottomViewInfo.mListener.onHide(mQuickReturnBottomViewInfo.mView);
      }

      // The lock is always written, so the no-argument form, which passes false, also clears an
      // earlier lock; passing true stops scrolling from showing the view again.
      setQuickReturnBottomViewLocked(hideReturnBottomView);
    }
  }

  public void hideQuickReturnTopView()
  {
    hideQuickReturnTopView(false);
  }

  public void hideQuickReturnTopView(final boolean hideReturnTopView)
  {
    if (mQuickReturnTopViewInfo.mView != null)
    {
      if (mQuickReturnTopViewInfo.mIsShowing)
      {
        performQuickReturnTopViewHideAnim();
        mQuickReturnTopViewInfo.mIsShowing = false;
        mQuickReturnTopViewInfo.mListener.onHide(this, mQuickReturnTopViewInfo.mView);
      }

      setQuickReturnTopViewLocked(hideReturnTopView);
    }
  }

  @Override
  public void onFinishInflate()
  {
    super.onFinishInflate();

    // Added after the inflated children so the top bar draws above the list content in the frame.
    addView(mTopViewsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
  }

  @Override
  public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount)
  {
    // Ignore scroll events until a scroll state has been reported
    if (mScrollState == Integer.MIN_VALUE)
    {
      return;
    }

    // we know the direction by comparing the previous index with the current one
    if (!mQuickReturnTopViewInfo.mIsLocked)
    {
      // When every item fits on screen there is nothing to scroll, so the view is kept showing.
      if (totalItemCount == visibleItemCount)
      {
        showQuickReturnTopView();
      }
      else
      {
        // Direction comes from the first visible index. A previous index of 5 and a new one of 3
        // shows the view; 5 then 7 hides it. With an unchanged index, a visible count falling from
        // 10 to 8 shows the view, and otherwise nothing changes.
        if (mLastFirstVisibleItem > firstVisibleItem)
        {
          showQuickReturnTopView();
        }
        else if (mLastFirstVisibleItem < firstVisibleItem)
        {
          hideQuickReturnTopView();
        }
        else if (mLastVisibleItemCount > visibleItemCount)
        {
          showQuickReturnTopView();
        }
      }
    }

    if (!mQuickReturnBottomViewInfo.mIsLocked)
    {
      if (totalItemCount == visibleItemCount)
      {
        showQuickReturnBottomView();
      }
      else
      {
        if (mLastFirstVisibleItem > firstVisibleItem)
        {
          showQuickReturnBottomView();
        }
        else if (mLastFirstVisibleItem < firstVisibleItem)
        {
          hideQuickReturnBottomView();
        }
        else if (mLastVisibleItemCount > visibleItemCount)
        {
          showQuickReturnBottomView();
        }
      }
    }

    // Both blocks above read the previous values, so these are stored only after the top and
    // bottom decisions are made.
    mLastFirstVisibleItem = firstVisibleItem;
    mLastVisibleItemCount = visibleItemCount;
  }

  @Override
  public void onScrollStateChanged(final AbsListView view, final int scrollState)
  {
    mScrollState = scrollState;
  }

  private void performQuickReturnBottomViewHideAnim()
  {
    // Measuring with UNSPECIFIED specs gives the view's natural height even before layout. A
    // height of 0 skips the animation, while the caller still flips the showing flag.
    mQuickReturnBottomViewInfo.mView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    final int height = mQuickReturnBottomViewInfo.mView.getMeasuredHeight();
    if (height > 0)
    {
      // Posted to the view's queue so the animator is created and started on the UI thread once
      // the current work finishes.
      mQuickReturnBottomViewInfo.mView.post(new Runnable()
      {
        @Override
        public void run()
        {
          // Hiding runs from 0 to height and showing runs from height to 0, so each is the exact
          // reverse of the other.
          mQuickReturnBottomViewInfo.mAnimator = ViewUtils.translateYAnimator(mQuickReturnBottomViewInfo.mView, mQuickReturnBottomViewInfo.mAnimationDuration, 0, height);
          mQuickReturnBottomViewInfo.mAnimator.start();
        }
      });
    }
  }

  private void performQuickReturnBottomViewShowAnim()
  {
    mQuickReturnBottomViewInfo.mView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    final int height = mQuickReturnBottomViewInfo.mView.getMeasuredHeight();
    if (height > 0)
    {
      mQuickReturnBottomViewInfo.mView.post(new Runnable()
      {
        @Override
        public void run()
        {
          mQuickReturnBottomViewInfo.mAnimator = ViewUtils.translateYAnimator(mQuickReturnBottomViewInfo.mView, mQuickReturnBottomViewInfo.mAnimationDuration, height, 0);
          mQuickReturnBottomViewInfo.mAnimator.start();
        }
      });
    }
  }

  private void performQuickReturnTopViewHideAnim()
  {
    mQuickReturnTopViewInfo.mView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    final int height = mQuickReturnTopViewInfo.mView.getMeasuredHeight();
    if (height > 0)
    {
      mQuickReturnTopViewInfo.mView.post(new Runnable()
      {
        @Override
        public void run()
        {
          // Uses -height where the bottom view uses height, and showing the top view runs from
          // -height back to 0.
          mQuickReturnTopViewInfo.mAnimator = ViewUtils.translateYAnimator(mQuickReturnTopViewInfo.mView, mQuickReturnTopViewInfo.mAnimationDuration, 0, -height);
          mQuickReturnTopViewInfo.mAnimator.start();
        }
      });
    }
  }

  private void performQuickReturnTopViewShowAnim()
  {
    mQuickReturnTopViewInfo.mView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    final int height = mQuickReturnTopViewInfo.mView.getMeasuredHeight();
    if (height > 0)
    {
      mQuickReturnTopViewInfo.mView.post(new Runnable()
      {
        @Override
        public void run()
        {
          mQuickReturnTopViewInfo.mAnimator = ViewUtils.translateYAnimator(mQuickReturnTopViewInfo.mView, mQuickReturnTopViewInfo.mAnimationDuration, -height, 0);
          mQuickReturnTopViewInfo.mAnimator.start();
        }
      });

    }
  }

  public void removeQuickReturnBottomViewListener()
  {
    // Falls back to the shared no-op listener, so callbacks can be invoked without null checks.
    mQuickReturnBottomViewInfo.mListener = QuickReturnBottomViewListener.Fallback.INSTANCE;
  }

  public void removeQuickReturnTopViewListener()
  {
    mQuickReturnTopViewInfo.mListener = QuickReturnTopViewListener.Fallback.INSTANCE;
  }

  public void setQuickReturnActionListener(final int viewId, final View.OnClickListener listener)
  {
    // Looks the id up inside the bottom view, so a bottom view must already be attached.
    findQuickReturnBottomView(viewId).setOnClickListener(listener);
  }

  public void setQuickReturnBottomViewListener(final QuickReturnBottomViewListener listener)
  {
    mQuickReturnBottomViewInfo.mListener = listener == null ? QuickReturnBottomViewListener.Fallback.INSTANCE : listener;
  }

  public void setQuickReturnBottomViewLocked(final boolean locked)
  {
    mQuickReturnBottomViewInfo.mIsLocked = locked;
  }

  public void setQuickReturnTopViewListener(final QuickReturnTopViewListener listener)
  {
    mQuickReturnTopViewInfo.mListener = listener == null ? QuickReturnTopViewListener.Fallback.INSTANCE : listener;
  }

  public void setQuickReturnTopViewLocked(final boolean locked)
  {
    mQuickReturnTopViewInfo.mIsLocked = locked;
  }

  public void showQuickReturnBottomView()
  {
    showQuickReturnBottomView(false);
  }

  public void showQuickReturnBottomView(final boolean showReturnBottomView)
  {
    if (mQuickReturnBottomViewInfo.mView != null)
    {
      // Passing true also unlocks the view; passing false leaves the lock alone, unlike hide,
      // which always writes it.
      if (showReturnBottomView)
      {
        setQuickReturnBottomViewLocked(false);
      }

      if (!mQuickReturnBottomViewInfo.mIsShowing)
      {
        performQuickReturnBottomViewShowAnim();
        mQuickReturnBottomViewInfo.mIsShowing = true;
        mQuickReturnBottomViewInfo.mListener.onShow(mQuickReturnBottomViewInfo.mView);
      }
    }
  }

  public void showQuickReturnTopView()
  {
    showQuickReturnTopView(false);
  }

  public void showQuickReturnTopView(final boolean showReturnTopView)
  {
    if (mQuickReturnTopViewInfo.mView != null)
    {
      if (showReturnTopView)
      {
        setQuickReturnTopViewLocked(false);
      }

      if (!mQuickReturnTopViewInfo.mIsShowing)
      {
        performQuickReturnTopViewShowAnim();
        mQuickReturnTopViewInfo.mIsShowing = true;
        mQuickReturnTopViewInfo.mListener.onShow(this, mQuickReturnTopViewInfo.mView);
      }
    }
  }

  /**
   * Adds the bottom listener to the shared Info state. It never holds null, because the setter
   * maps null to Fallback.
   */
  public static class QuickReturnBottomViewInfo extends QuickReturnView.Info
  {
    public QuickReturnBottomViewListener mListener = QuickReturnBottomViewListener.Fallback.INSTANCE;

    public QuickReturnBottomViewInfo()
    {
      super();
    }
  }

  /**
   * Bottom callbacks receive only the view, while the top interface also passes the layout.
   */
  public interface QuickReturnBottomViewListener
  {
    void onHide(View view);

    void onShow(View view);

    /**
     * A no-op implementation shared through INSTANCE and used whenever no listener is set.
     */
    static class Fallback implements QuickReturnBottomViewListener
    {
      public static final QuickReturnBottomViewListener INSTANCE = new Fallback();

      @Override
      public void onHide(final View view)
      {
      }

      @Override
      public void onShow(final View view)
      {
      }
    }
  }

  public static class QuickReturnTopViewInfo extends QuickReturnView.Info
  {
    public QuickReturnTopViewListener mListener = QuickReturnTopViewListener.Fallback.INSTANCE;

    public QuickReturnTopViewInfo()
    {
      super();
    }
  }

  /**
   * Called from showQuickReturnTopView and hideQuickReturnTopView after the showing flag changes,
   * with this layout and the tracked top view.
   */
  public interface QuickReturnTopViewListener
  {
    void onHide(QuickReturnLayout quickReturnLayout, View view);

    void onShow(QuickReturnLayout quickReturnLayout, View view);

    static class Fallback implements QuickReturnTopViewListener
    {
      public static final QuickReturnTopViewListener INSTANCE = new Fallback();

      @Override
      public void onHide(final QuickReturnLayout quickReturnLayout, final View view)
      {
      }

      @Override
      public void onShow(final QuickReturnLayout quickReturnLayout, final View view)
      {
      }
    }
  }
}
