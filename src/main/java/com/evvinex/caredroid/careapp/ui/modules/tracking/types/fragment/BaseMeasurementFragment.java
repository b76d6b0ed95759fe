/*
 * Base fragment for editing one measurement value of a tracker. Subclasses build their inputs in
 * bindView, read them through getValue and refill them with setFieldsFromMeasurement. The data
 * type is looked up lazily from the tracker and data type keys that setupInstance stores in the
 * arguments. Each text change queues a validation run on the main-thread handler, which shows the
 * data type's error or warning under the input. The keyboard Done action asks the parent module to
 * collapse.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;


import com.evvinex.caredroid.careapp.R;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.evvinex.caredroid.careapp.ui.utils.SimpleTextWatcher;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

public abstract class BaseMeasurementFragment<T extends DataType> extends BaseFragment
    implements TextView.OnEditorActionListener
{
    public static final String TAG = BaseMeasurementFragment.class.getSimpleName();
    /**
     * Argument keys built from the class tag; setupInstance writes them and getDataType reads
     * them, so both sides must use these constants.
     */
    public static final String KEY_TRACKER_TYPE = Authorities.createKeyConst(TAG, "trackerType");
    public static final String KEY_DATA_TYPE = Authorities.createKeyConst(TAG, "dataType");

    @BindView(R.id.module_tracking_measurement_validator) public TextView mValidatorLabel;

    /**
     * Cached data type; null until the first getDataType call resolves it from the arguments.
     */
    public T mDataType;

    /**
     * Starts as the fallback so collapseSelf has a callback before onCreate sets the parent.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * Bound to the main looper so queued validation runs on the UI thread.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * An error wins over a warning: an error shows in the report color, a warning in the accent
     * color, and with neither the label is hidden.
     */
    public Runnable mValidatorRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // The run can be delayed by 500 ms after a keystroke, so the view and label are
            // checked again at run time.
            if (ensureView() && mValidatorLabel != null)
            {
                final FragmentActivity context = getActivity();
                final Object value = getValue();
                final String error = getDataType().getError(context, value);

                if (error != null)
                {
                    ViewUtils.setText(mValidatorLabel, error, true);
                    mValidatorLabel.setTextColor(CareDroidTheme.getInstance().getColorReport());
                }
                else
                {
                    final String warning = getDataType().getWarning(context, value);
                    if (warning != null)
                    {
                        ViewUtils.setText(mValidatorLabel, warning, true);
                        mValidatorLabel.setTextColor(CareDroidTheme.getInstance().getColorAccent());
                    }
                    else
                    {
                        // Hiding here clears an earlier message once the value becomes acceptable.
                        mValidatorLabel.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /** Processes warnings to user as they type values. */
    public final TextWatcher mWarningValidator = new SimpleTextWatcher()
    {
        @Override
        public void afterTextChanged(final Editable s)
        {
            if (mValidatorLabel != null)
            {
                // We will push validation out of the input loop.
                final boolean hasIssue = getDataType().hasIssue(getActivity(), getValue());
                // Removing pending runs first keeps only the latest edit queued; a value with an
                // issue waits 500 ms so messages don't flash on every keystroke, while a clean
                // value is handled on the next loop.
                mHandler.removeCallbacks(mValidatorRunnable);
                mHandler.postDelayed(mValidatorRunnable, hasIssue ? 500 : 0);
            }
        }
    };

    /**
     * Empty or unparsable text gives NaN; use the two-argument form to get another default, such
     * as null.
     */
    public Float coerceToFloat(@Nullable final String string)
    {
        return coerceToFloat(string, Float.NaN);
    }

    public Float coerceToFloat(@Nullable final String string, @Nullable final Float defaultValue)
    {
        try
        {
            // Float.valueOf also accepts forms like "1e3" and "NaN"; null or empty text returns
            // the default without parsing.
            return TextUtils.isEmpty(string) ? defaultValue : Float.valueOf(string);
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    /**
     * Empty or unparsable text yields 0, so "" and "abc" both count as zero.
     */
    public Integer coerceToInt(@Nullable final String string)
    {
        return coerceToInt(string, 0);
    }

    public Integer coerceToInt(@Nullable final String string, @Nullable final Integer defaultValue)
    {
        try
        {
            // Integer.parseInt rejects decimals and values outside the int range, so "1.5" or
            // "3000000000" return the default.
            return TextUtils.isEmpty(string) ? defaultValue : Integer.parseInt(string);
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    public void collapseSelf()
    {
        // Sends the collapse action as a module URI built with forEveryone, through whatever
        // callback is set.
        mCallback.onModuleActionAsked(
            ModuleUri.perform(BaseTrackerEditFragment.ACTION_COLLAPSE)
                .forEveryone()
                .build());
    }

    @Override
    public boolean ensureView()
    {
        return super.ensureView();
    }

    /**
     * Resolves the data type once and caches it. setupInstance must have stored the arguments
     * before this runs. The cast is unchecked, so a mismatched type fails only where a subclass
     * uses it.
     */
    public T getDataType()
    {
        if (mDataType == null)
        {
            final String tracker = getArguments().getString(KEY_TRACKER_TYPE);
            final String type = getArguments().getString(KEY_DATA_TYPE);
            mDataType = (T) TrackingRegistry.getInstance().getTracker(tracker).getDataType(type);
        }
        return mDataType;
    }

    public abstract Object getValue();

    /**
     * Defaults to the edit value; subclasses can override it to preview something different.
     */
    public Object getValueForPreview()
    {
        return getValue();
    }

    public boolean isValueValid()
    {
        // Valid means the data type reports no error; warnings do not count.
        return getDataType().getError(getActivity(), getValue()) == null;
    }

    /**
     * Clears any view content.
     */
    public abstract void clearView();

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The parent fragment is cast to ModuleCallback, so a parent of another type throws here;
        // a null parent falls back through setCallback.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after super.onCreateView returns, so subclasses can use their bound fields here.
        bindView();
        return view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            // Closes the keyboard after 300 ms and collapses; returning false leaves the default
            // editor action handling in place.
            ViewUtils.closeKeyboardWithDelay(getActivity(), 300);
            collapseSelf();
        }
        return false;
    }

    public void setCallback(final ModuleCallback callback)
    {
        mCallback = callback != null ? callback : ModuleCallback.Fallback.INSTANCE;
    }

    /**
     * Call before the fragment is used, since getDataType reads these arguments.
     */
    public void setupInstance(@NonNull final String trackerType, @NonNull final String type)
    {
        final Bundle args = new Bundle();
        args.putString(KEY_TRACKER_TYPE, trackerType);
        args.putString(KEY_DATA_TYPE, type);
        setArguments(args);
    }

    public abstract void bindView();

    public abstract void setFieldsFromMeasurement(final String measurementValue);
}
