/*
 * Shows one step of the medication scan as a text label that crossfades to a done image when the
 * step is marked complete. init inflates the layout into this frame, reads the label from the
 * MedicationScanStepView styleable, and starts in the incomplete state without animation.
 * markAsComplete sets mCompleted and swaps the visible child. SavedState carries that flag across
 * a save and restore, and the restored state is reapplied without animation.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvinex.caredroid.ktx.FontKt;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.utils.SimpleAnimatorListener;
import com.evvinex.caredroid.careapp.ui.view.RoundImageView;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

public class MedicationScanStepView extends FrameLayout {

    public boolean mCompleted;
    public RoundImageView mDoneView;
    public TextView mStepView;

    public MedicationScanStepView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public MedicationScanStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public MedicationScanStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MedicationScanStepView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Each constructor calls this after its superclass call, so the child views exist before any
     * attribute or state is applied.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final android.view.LayoutInflater careDroidTheme = CareDroidTheme.from(getContext());
        careDroidTheme.inflate(R.layout.view_medication_scan_step, this);

        mDoneView = (RoundImageView) findViewById(R.id.view_medication_scan_step_done);
        mStepView = (TextView) findViewById(R.id.view_medication_scan_step_text);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MedicationScanStepView, defStyleAttr, defStyleRes);
        // Index 0 is the first attribute of the styleable array, used as the step label; an
        // attribute that is not set gives null text. The array is recycled right after this read.
        mStepView.setText(typedArray.getText(0));
        typedArray.recycle();

        FontKt.applyFont(context, mStepView);

        // Forces the incomplete state, so the done image starts fully transparent behind the
        // label.
        markAsComplete(false, false);
    }

    /**
     * Without animation, the alphas change at once. With animation, both fades run together for
     * the medium animation time and start from the fully opposite state rather than the current
     * alphas; for example, completing fades the label from 1 to 0 and the done image from 0 to 1.
     */
    public void markAsComplete(final boolean completed, boolean animated) {
        mCompleted = completed;

        if (!animated) {
            mStepView.setAlpha(completed ? 0.0f : 1.0f);
            mDoneView.setAlpha(completed ? 1.0f : 0.0f);
            // The visible child is brought to the front so it sits above the transparent one.
            bringChildToFront(completed ? mDoneView : mStepView);
        } else {
            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(ObjectAnimator.ofFloat(mStepView, View.ALPHA, completed ? 1.0f : 0.0f, completed ? 0.0f : 1.0f),
                    ObjectAnimator.ofFloat(mDoneView, View.ALPHA, completed ? 0.0f : 1.0f, completed ? 1.0f : 0.0f));

            animatorSet.setDuration(ViewUtils.getMediumAnimTime(getContext()));
            // The z-order swap waits until the fade ends, so the previous front child stays on top
            // while the fade runs.
            animatorSet.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (completed) {
                        bringChildToFront(mDoneView);
                    } else {
                        bringChildToFront(mStepView);
                    }
                }
            });

            animatorSet.start();
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // States not produced by this class go to the superclass unchanged.
        if (!(state instanceof MedicationScanStepView.SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        MedicationScanStepView.SavedState ss = (MedicationScanStepView.SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        mCompleted = ss.mCompleted;
        // Reapplies the restored flag without animation, so the view appears directly in its final
        // state.
        markAsComplete(mCompleted, false);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        MedicationScanStepView.SavedState ss = new MedicationScanStepView.SavedState(superState);
        ss.mCompleted = mCompleted;
        return ss;
    }

    public static class SavedState extends BaseSavedState {
        public boolean mCompleted;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Completion is written as one byte, 1 or 0, after the superclass state, and the
            // Parcel constructor must read in this same order.
            out.writeByte((byte) (mCompleted ? 1 : 0));
        }

        public static final Parcelable.Creator<MedicationScanStepView.SavedState> CREATOR = new Parcelable.Creator<MedicationScanStepView.SavedState>() {
            @Override
            public MedicationScanStepView.SavedState createFromParcel(Parcel in) {
                return new MedicationScanStepView.SavedState(in);
            }

            @Override
            public MedicationScanStepView.SavedState[] newArray(int size) {
                return new MedicationScanStepView.SavedState[size];
            }
        };

        private SavedState(Parcel in) {
            super(in);
            // Any byte other than 1 reads as not completed.
            mCompleted = in.readByte() == 1;
        }
    }
}
