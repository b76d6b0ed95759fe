package com.evvinex.caredroid.careapp.amalia.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.careapp.amalia.ViewModelStorePresenterProvider
import com.evvinex.caredroid.careapp.utils.activity
import com.talmetec.amalia.core.BasePresenter

/**
 * Views that get no lifecycle from the framework drive their own through the three open hooks
 * below.
 */
abstract class AmaliaFrameLayout : FrameLayout, AndroidViewLifecycleHandler {

  /**
   * One owner per view, created with the view; observers attached to it follow only the
   * transitions this class triggers.
   */
  override val viewLifecycleOwner: AndroidViewLifecycleOwner = AndroidViewLifecycleOwner()
  /**
   * Resolved on every access, so it reflects whatever activity the view is currently attached to.
   */
  open val presenterLifecycleOwner: FragmentActivity get() = activity()

  constructor(context: Context) : super(context)
  constructor(
    context: Context, attrs: AttributeSet?
  ) : super(context, attrs)

  constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int
  ) : super(context, attrs, defStyleAttr)

  constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int
  ) : super(context, attrs, defStyleAttr, defStyleRes)

  /**
   * Called by the hosting fragment once its view lifecycle exists; views bind their presenters here.
   */
  open fun onPresenterShouldBind(lifecycleOwner: LifecycleOwner) {
  }

  /**
   * The presenter made by [presenterCreator], kept by [owner]'s view-model store.
   */
  @Suppress("UNCHECKED_CAST")
  fun <T : BasePresenter> presenterProvider(owner: FragmentActivity, presenterCreator: () -> T): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE) { ViewModelStorePresenterProvider(null, owner, owner, null, presenterCreator).invoke() as T }

  override fun onFinishInflate() {
    super.onFinishInflate()
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
  }

  // Moves the view lifecycle to CREATED
  open fun onViewInflated() {
    // Must run before onViewLifecycleBegin so the registry starts from CREATED.
    viewLifecycleOwner.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
  }

  // Moves the view lifecycle to RESUMED
  open fun onViewLifecycleBegin() {
    // The registry dispatches any skipped events in order, so moving from CREATED also delivers
    // ON_START before ON_RESUME.
    viewLifecycleOwner.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
  }

  // Moves the view lifecycle to DESTROYED
  open fun onViewLifecycleEnd() {
    // DESTROYED is final for a LifecycleRegistry; calling the begin hook after this does not
    // revive the view's lifecycle.
    viewLifecycleOwner.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  }
}
