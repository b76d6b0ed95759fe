/*
 * Connects MedicareDOBPromptCard's view fields and handlers to the inflated card layout, and
 * disconnects them again. The constructor looks up each required view by id, assigns it to the
 * card's field and installs listeners that call back into the card. The three views are kept so
 * that unbind can remove exactly those listeners. unbind may run only once, and afterwards the
 * card's view fields are null.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.google.android.material.textfield.TextInputLayout;

public class MedicareDOBPromptCard_ViewBinding implements Unbinder {
  /**
   * Set back to null by unbind, which is how a second call is detected.
   */
  public MedicareDOBPromptCard target;

  public View view7f0a0399;

  public View view7f0a039b;

  public View view7f0a039a;

  @SuppressLint("ClickableViewAccessibility")
  public MedicareDOBPromptCard_ViewBinding(final MedicareDOBPromptCard target, View source) {
    this.target = target;

    View view;
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.medicare_dob_prompt_card_title, "field 'mTitleView'", TextView.class);
    // The save action gets a debouncing click listener, so rapid repeated taps do not each trigger
    // a store.
    view = Utils.findRequiredView(source, R.id.medicare_dob_prompt_card_cta, "field 'mCtaView' and method 'onDOBSaveClickAsked'");
    target.mCtaView = Utils.castView(view, R.id.medicare_dob_prompt_card_cta, "field 'mCtaView'", TextView.class);
    view7f0a0399 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDOBSaveClickAsked();
      }
    });
    // The container receives click, long-click and touch handlers. The inner date field below gets
    // only long-click and touch handlers, so a plain tap on it reaches the picker through the
    // touch gesture path.
    view = Utils.findRequiredView(source, R.id.medicare_dob_prompt_card_date_picker_container, "field 'mBirthDatePickerContainer', method 'onBirthDateClicked', method 'onBirthDateLongClick', and method 'onBirthDateFieldTouched'");
    target.mBirthDatePickerContainer = Utils.castView(view, R.id.medicare_dob_prompt_card_date_picker_container, "field 'mBirthDatePickerContainer'", TextInputLayout.class);
    view7f0a039b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBirthDateClicked();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onBirthDateLongClick();
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onBirthDateFieldTouched(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.medicare_dob_prompt_card_date_picker, "field 'mBirthDatePicker', method 'onBirthDateLongClick', and method 'onBirthDateFieldTouched'");
    target.mBirthDatePicker = Utils.castView(view, R.id.medicare_dob_prompt_card_date_picker, "field 'mBirthDatePicker'", ClearEditText.class);
    view7f0a039a = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onBirthDateLongClick();
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onBirthDateFieldTouched(p0, p1);
      }
    });
  }

  @Override
  public void unbind() {
    MedicareDOBPromptCard target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mCtaView = null;
    target.mBirthDatePickerContainer = null;
    target.mBirthDatePicker = null;

    // Removes every listener set in the constructor so that the views no longer call into the
    // card.
    view7f0a0399.setOnClickListener(null);
    view7f0a0399 = null;
    view7f0a039b.setOnClickListener(null);
    view7f0a039b.setOnLongClickListener(null);
    view7f0a039b.setOnTouchListener(null);
    view7f0a039b = null;
    view7f0a039a.setOnLongClickListener(null);
    view7f0a039a.setOnTouchListener(null);
    view7f0a039a = null;
  }
}
