/*
 * Base class for the medication viewer tabs. Subclasses supply the layout, fill their views in
 * refreshView and report changes through the abstract methods, while this class handles setup, the
 * first fade-in and shared text helpers. onCreate reads the theme colours, tints the warning icon
 * and finds the callbacks in the parent fragment chain, from which the medication is read.
 * onViewCreated calls refreshView before animateView, so the views are filled before they become
 * visible. Form sections are shown or hidden depending on whether their value is empty.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragment;
import com.evvinex.caredroid.careapp.ui.utils.SimpleAnimatorListener;
import com.evvinex.caredroid.careapp.ui.view.FormSection;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import org.joda.time.DateTime;

public abstract class BaseMedicationViewerTab extends BaseFragment {

  public int   mColorReport;

  public int   mColorAccent;

  public Drawable mWarningDrawable;

  public View mContentView;

  /**
   * Holds a bundle key and the MedicationEditFragment parameters; it is set only through
   * setEditArgument.
   */
  public EditArgument    mEditArgument;

  /**
   * Never null: setCallback replaces a null callback with the fallback instance.
   */
  public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

  /**
   * Never null: when no ancestor provides the callbacks, FALLBACK is used, and it returns null for
   * the medication and the person.
   */
  public MedicationViewerTabCallbacks mViewerTabCallbacks = MedicationViewerTabCallbacks.FALLBACK;

  /**
   * True until the first animateView call, so only the first view creation fades in; later ones
   * show the content at once.
   */
  public boolean mFirstLoad = true;

  public interface MedicationViewerTabCallbacks {

    public void editAsked();

    public Medication getMedication();

    public Person getPerson();

    public static final MedicationViewerTabCallbacks FALLBACK = new MedicationViewerTabCallbacks() {
      @Override
      public void editAsked() {}

      @Override
      public Medication getMedication() { return null; }

      @Override
      public Person getPerson() { return null; }
    };
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mColorReport = CareDroidTheme.getInstance().getColorReport();
    mColorAccent = CareDroidTheme.getInstance().getColorAccent();

    mWarningDrawable = getResources().getDrawable(R.drawable.icon_warning);

    if (mWarningDrawable != null) {
      // SRC_ATOP colours only the icon's opaque pixels with the report colour and keeps the icon's
      // shape.
      mWarningDrawable.setColorFilter(
        CareDroidTheme.getInstance().getTheme().mColorReport, PorterDuff.Mode.SRC_ATOP);
    }

    // A null parent gives the fallback callback, but a parent fragment that is not a
    // ModuleCallback throws ClassCastException here.
    setCallback((ModuleCallback) getParentFragment());
    // Use the nearest ancestor fragment that provides the viewer tab callbacks
    Fragment parent = getParentFragment();
    MedicationViewerTabCallbacks containerActivity = null;
    // The first ancestor that matches wins; if none matches, null is passed on and the setter
    // installs FALLBACK.
    while (parent != null) {
      if (parent instanceof MedicationViewerTabCallbacks) {
        containerActivity = (MedicationViewerTabCallbacks) parent;
        break;
      }
      parent = parent.getParentFragment();
    }
    setViewerTabCallbacks(containerActivity);
  }

  @Override
  public abstract int getLayoutId();

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    mContentView = super.onCreateView(inflater, container, savedInstanceState);
    // The view starts transparent and gone, so that animateView can fade it in from alpha 0 to 1.
    if (mFirstLoad) {
      mContentView.setAlpha(0.0f);
      mContentView.setVisibility(View.GONE);
    }
    return mContentView;
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    refreshView();
    animateView();
  }

  private void animateView(){
    if (mFirstLoad) {
      mFirstLoad = false;
      final ObjectAnimator translateIn = ObjectAnimator.ofFloat(mContentView, View.ALPHA, 0.0f, 1.0f);
      // The delay and the duration both equal the short animation time, so the fade ends twice
      // that time after start.
      translateIn.setStartDelay(ViewUtils.getShortAnimTime(getActivity()));
      translateIn.setDuration(ViewUtils.getShortAnimTime(getActivity()));
      translateIn.addListener(new SimpleAnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
          // The fragment may be detached during the start delay; in that case visibility is left
          // unchanged.
          if (getView() == null || !BaseMedicationViewerTab.this.isAdded()) {
            return;
          }

          if (mContentView != null) {
            mContentView.setVisibility(View.VISIBLE);
          }
        }
      });
      translateIn.start();
    }
    else {
      // Later view creations skip the fade and show the content fully opaque.
      mContentView.setVisibility(View.VISIBLE);
      mContentView.setAlpha(1.0f);
    }
  }

  @Override
  public BaseScrollableContainer getScrollableContainer() {
    return null;
  }

  public abstract boolean contentHasChanged();


  public abstract String getAnalyticsName();

  public abstract void reloadContent();

  public abstract void refreshView();

  public abstract boolean resolveContent() throws Exception;

  public EditArgument getEditArgument() {
    return mEditArgument;
  }

  public String formatDate(final int formatId, final String date)  {
    // The format resource receives one argument: the server date, converted to a local date and
    // formatted by DateUtils.formatMMDDYY.
    return String.format(getString(formatId), DateUtils.formatMMDDYY(DateUtils.parseServerDateToLocalDate(date)));
  }

  public void setEditArgument(final EditArgument editArgument) {
    this.mEditArgument = editArgument;
  }

  public static class EditArgument {

    public final String mBundleKey;

    public final MedicationEditFragment.Parameters mBundleValue;

    public EditArgument(final String bundleKey, final MedicationEditFragment.Parameters bundleValue) {
      this.mBundleKey = bundleKey;
      this.mBundleValue = bundleValue;
    }
  }

  public void setCallback(final ModuleCallback callback) {
    this.mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
  }

  public void setViewerTabCallbacks(MedicationViewerTabCallbacks viewerTabCallbacks) {
    mViewerTabCallbacks = viewerTabCallbacks == null ? MedicationViewerTabCallbacks.FALLBACK : viewerTabCallbacks;
  }

  public String getEditedOnText() {
    // Stays null when there is no medication or no update timestamp, so callers must handle null.
    String editedText = null;
    Medication medication = mViewerTabCallbacks.getMedication();
    if (medication != null && !TextUtils.isEmpty(medication.getUpdateAt())) {
      editedText = DateUtils.formatDateByCulture(new DateTime(medication.getUpdateAt()));
      // With a known editor, the string gets the name from Contact.resolveNameFromSession, given
      // the author id, the session's person id and the best-fit name, followed by the formatted
      // date.
      if (medication.mEditedByAuthor != null) {
        editedText = getString(R.string.module_medication_viewer_detail_med_info_date_edited_by_value,
                Contact.resolveNameFromSession(getContext(), medication.getUpdatedAuthorId(),
                        SessionController.getInstance().getPersonId(), medication.mEditedByAuthor.getBestFitName()), editedText);
      } else {
        editedText = getString(R.string.module_medication_viewer_detail_med_info_date_edited_value, editedText);
      }
    }
    return editedText;
  }

  public String getCreatedOnText() {
    String createdText = null;
    Medication medication = mViewerTabCallbacks.getMedication();
    // Same as getEditedOnText, but uses the creation timestamp and the creating author.
    if (medication != null && !TextUtils.isEmpty(medication.getCreatedAt())) {
      createdText = DateUtils.formatDateByCulture(new DateTime(medication.getCreatedAt()));
      if (medication.mCreatedByAuthor != null) {
        createdText = getString(R.string.module_medication_viewer_detail_med_info_date_created_by_value,
                Contact.resolveNameFromSession(getContext(), medication.getAuthorId(),
                        SessionController.getInstance().getPersonId(), medication.mCreatedByAuthor.getBestFitName()), createdText);
      } else {
        createdText = getString(R.string.module_medication_viewer_detail_med_info_date_created_value, createdText);
      }
    }
    return createdText;
  }

  public int handleFormSection(FormSection formSection, String value) {
    // A mask of -1 has every bit set, so Linkify searches for every link type.
    return handleFormSectionWithLink(formSection, value, -1);
  }

  // Returns 1 when the section is hidden because the value is empty, 0 otherwise
  public int handleFormSectionWithLink(FormSection formSection, String value, int linkMask) {
    int retVal = 0;
    // A null or empty value hides the section; the returned values can be summed over several
    // sections to count the hidden ones.
    if (!TextUtils.isEmpty(value)) {
      formSection.setValue(value);
      formSection.setVisibility(View.VISIBLE);
      // A zero mask shows the value as plain text without adding links.
      if (linkMask != 0) {
        Linkify.addLinks(formSection.getValueView(), linkMask);
        formSection.getValueView().setLinkTextColor(CareDroidTheme.getInstance().getColorAccent());
      }
    } else {
      formSection.setVisibility(View.GONE);
      retVal = 1;
    }
    return retVal;
  }
}
