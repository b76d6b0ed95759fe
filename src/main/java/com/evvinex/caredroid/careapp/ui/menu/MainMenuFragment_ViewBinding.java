/*
 * Connects the menu fragment's fields to views in an inflated layout and routes their clicks to
 * the fragment, then undoes all of it in unbind. The constructor looks up each view by id in the
 * source view and stores it on the target. For each clickable view it also keeps a private
 * reference, so unbind can detach the listener later. unbind must run once, after the constructor:
 * it clears the target's fields, removes the listeners, then drops target, so a second call
 * throws.
 */
package com.evvinex.caredroid.careapp.ui.menu;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;

public class MainMenuFragment_ViewBinding<T extends MainMenuFragment> implements Unbinder {
  /**
   * Set to null by unbind; a null value is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * These private copies exist only so unbind can remove listeners; the banner and settings views
   * are never stored on the target.
   */
  private View modulesListView;

  private View belovedsListView;

  private View noContentSignoutRootView;

  private View bannerView;

  private View generalMenuSettingsView;

  @UiThread
  public MainMenuFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is absent or the view has the wrong type; the quoted text
    // names the field in that error.
    target.mBannerBackgroundView = Utils.findRequiredViewAsType(source, R.id.menu_main_banner_background, "field 'mBannerBackgroundView'", ImageView.class);
    target.mBannerBelovedAvatarView = Utils.findRequiredViewAsType(source, R.id.menu_main_banner_beloved_avatar, "field 'mBannerBelovedAvatarView'", AvatarCircleView.class);
    target.mBannerBelovedNameView = Utils.findRequiredViewAsType(source, R.id.menu_main_banner_beloved_name, "field 'mBannerBelovedNameView'", TextView.class);
    target.mBannerBelovedCaretView = Utils.findRequiredViewAsType(source, R.id.menu_main_banner_beloved_caret, "field 'mBannerBelovedCaretView'", ImageView.class);
    target.mSwitcherViewRoot = Utils.findRequiredViewAsType(source, R.id.menu_main_switcher_root, "field 'mSwitcherViewRoot'", FrameLayout.class);
    // One lookup serves both the field and the click handler, so the error text names both.
    view = Utils.findRequiredView(source, R.id.menu_main_modules_list, "field 'mModulesListView' and method 'onModuleListItemClicked'");
    target.mModulesListView = Utils.castView(view, R.id.menu_main_modules_list, "field 'mModulesListView'", ListView.class);
    modulesListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onModuleListItemClicked(position);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_main_beloveds_list, "field 'mBelovedsListView' and method 'onBelovedListItemClicked'");
    target.mBelovedsListView = Utils.castView(view, R.id.menu_main_beloveds_list, "field 'mBelovedsListView'", ListView.class);
    belovedsListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onBelovedListItemClicked(position);
      }
    });
    target.mContentRootView = Utils.findRequiredView(source, R.id.menu_main_content_root, "field 'mContentRootView'");
    target.mNoContentRootView = Utils.findRequiredView(source, R.id.menu_main_no_content_root, "field 'mNoContentRootView'");
    view = Utils.findRequiredView(source, R.id.menu_main_no_content_signout_root, "field 'mNoContentSignoutView' and method 'onSignoutClickAsked'");
    target.mNoContentSignoutView = view;
    noContentSignoutRootView = view;
    // A debouncing listener drops a repeated click that arrives before the previous one has been
    // handled, so a double tap signs out once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSignoutClickAsked();
      }
    });
    target.mSignoutIconView = Utils.findRequiredViewAsType(source, R.id.menu_main_no_content_signout_img, "field 'mSignoutIconView'", ImageView.class);
    // The banner has a click handler but no field on the target, so it is reached only through
    // bannerView.
    view = Utils.findRequiredView(source, R.id.menu_main_banner, "method 'onBannerClickAsked'");
    bannerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBannerClickAsked();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_main_beloveds_general_menu_settings, "method 'onMenuSettings'");
    generalMenuSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMenuSettings();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, or an unbind after a failed constructor left target unset.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Fields are cleared first so the fragment holds no views once unbinding is done.
    target.mBannerBackgroundView = null;
    target.mBannerBelovedAvatarView = null;
    target.mBannerBelovedNameView = null;
    target.mBannerBelovedCaretView = null;
    target.mSwitcherViewRoot = null;
    target.mModulesListView = null;
    target.mBelovedsListView = null;
    target.mContentRootView = null;
    target.mNoContentRootView = null;
    target.mNoContentSignoutView = null;
    target.mSignoutIconView = null;

    ((AdapterView<?>) modulesListView).setOnItemClickListener(null);
    modulesListView = null;
    ((AdapterView<?>) belovedsListView).setOnItemClickListener(null);
    belovedsListView = null;
    noContentSignoutRootView.setOnClickListener(null);
    noContentSignoutRootView = null;
    bannerView.setOnClickListener(null);
    bannerView = null;
    generalMenuSettingsView.setOnClickListener(null);
    generalMenuSettingsView = null;

    // Clearing target last makes any later unbind fail the guard above.
    this.target = null;
  }
}
