/*
 * Connects OnboardingProfilePageBirthDateView to its layout with ButterKnife. The constructor
 * finds the birth date view by id, casts it into the fragment's mBirthDatePickerView field and
 * installs a click listener that calls onBirthDateClicked. unbind reverses this by clearing the
 * field and removing the listener, and it throws IllegalStateException if called a second time.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class OnboardingProfilePageBirthDateView_ViewBinding implements Unbinder {
  private OnboardingProfilePageBirthDateView target;

  private View birthDatePickerView;

  @UiThread
  public OnboardingProfilePageBirthDateView_ViewBinding(final OnboardingProfilePageBirthDateView target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.module_onboarding_profile_page_birth_date_picker, "field 'mBirthDatePickerView' and method 'onBirthDateClicked'");
    target.mBirthDatePickerView = Utils.castView(view, R.id.module_onboarding_profile_page_birth_date_picker, "field 'mBirthDatePickerView'", TextView.class);
    birthDatePickerView = view;
    // ButterKnife's debouncing listener ignores a click that follows another too closely, so a
    // quick double tap reaches onBirthDateClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBirthDateClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OnboardingProfilePageBirthDateView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBirthDatePickerView = null;

    birthDatePickerView.setOnClickListener(null);
    birthDatePickerView = null;
  }
}
