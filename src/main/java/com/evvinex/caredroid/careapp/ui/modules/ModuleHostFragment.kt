/*
 * Hosts one child module fragment in R.id.module_host_view and swaps it when load receives a
 * different module URI. load resolves the URI through ModulesProvider, maps its actions (treating
 * "add" as "edit") to exactly one fragment class from the generated Modules table, builds it
 * through its static newInstance(Uri), checks offline edit support, then replaces the child under
 * TAG_CHILD. mUri and mBaseFragment track the current module: mUri is saved and restored with the
 * instance state, while mBaseFragment is found again by tag in onActivityCreated. Back presses are
 * forwarded to the child, and module action requests go up to the parent's callback or to a
 * fallback.
 */
package com.evvinex.caredroid.careapp.ui.modules

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.transition.Fade
import androidx.fragment.app.FragmentTransaction
import com.jalvibex.library.Jalvibex
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.CareDroidToast
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer
import com.evvinex.caredroid.careapp.utils.ViewUtils

open class ModuleHostFragment : BaseFragment(), ModuleCallback {

    companion object {

        @JvmField
        val TAG: String = ModuleHostFragment::class.java.simpleName

        @JvmField
        val TAG_CHILD: String = "$TAG.child"

        @JvmField
        val KEY_MODULE_URI: String = Authorities.createKeyConst(TAG, "moduleUri")

        @JvmStatic
        fun newInstance(): ModuleHostFragment = ModuleHostFragment()

        @JvmStatic
        fun newInstance(uri: Uri): ModuleHostFragment? = BaseFragment.setupInstance(newInstance(), uri)
    }

    /**
     * Created lazily by ensureTransitionFade and then reused for every later module swap.
     */
    private var mEnterTransitionFade: Fade? = null

    private var mExitTransitionFade: Fade? = null

    /**
     * The current child. It is null before the first load and after unload.
     */
    private var mBaseFragment: BaseFragment? = null

    private var mUri: Uri? = null

    /**
     * Returns Uri.EMPTY instead of null when no module is loaded.
     */
    override fun getUri(): Uri = mUri ?: Uri.EMPTY

    /**
     * Never null, because setCallback replaces a null argument with the fallback.
     */
    private var mCallback: ModuleCallback = ModuleCallback.Fallback.INSTANCE

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // After recreation the fragment manager restores the child itself, so it is looked up by
        // its tag rather than built again.
        mBaseFragment = childFragmentManager.findFragmentByTag(TAG_CHILD) as BaseFragment?
    }

    override fun getLayoutId(): Int = R.layout.fragment_module_host

    val moduleScrollableContainer: BaseScrollableContainer<*, *>?
        get() = mBaseFragment?.scrollableContainer

    /**
     * @param uri Module URI
     * @return true if the module has been changed, false otherwise
     */
    fun load(uri: Uri): Boolean {
        // Loading the same URI again is a no-op that returns false.
        val changed = !uri.equals(mUri)
        if (changed) {
            try {

                // Get service descriptor
                val modulesProvider = ModulesProvider.getInstance()
                val serviceDescriptor = modulesProvider[uri]

                // Get actions of the module URI
                val action = ModuleUri.getActions(uri)

                // Get fragment class
                val fragmentList: MutableMap<String, Class<*>> = mutableMapOf()
                // For actions ["add"], the lookup uses "edit". Because the map is keyed by action,
                // repeated actions collapse into one entry, while two actions that both resolve to
                // a class make the ambiguity check below fail.
                for (method in action) {
                    var moduleAction = method
                    if (method == "add") {
                        moduleAction = "edit"
                    }
                    val fragmentClass = com.evvinex.caredroid.careapp.generated.Modules.getModuleFragment(serviceDescriptor.name, moduleAction)
                    if (fragmentClass != null) {
                        fragmentList[moduleAction] = fragmentClass
                    }
                }
                // A failed check throws IllegalStateException, which the catch below reports. In
                // that case mUri and mBaseFragment keep the previous module.
                check(fragmentList.isNotEmpty()) { "Cannot find a class for \"${serviceDescriptor.name}\" matching any action in $action" }
                check(fragmentList.size <= 1) { "Ambiguous class handler for \"${serviceDescriptor.name}\" for actions \"$action: ${fragmentList.values}" }

                // Get new instance of this fragment
                val fragmentClass: Class<*> = fragmentList.values.first()
                // Calling invoke with a null receiver works only because newInstance must be a
                // static method taking a Uri.
                val method = fragmentClass.getMethod("newInstance", Uri::class.java)
                val fragment = method.invoke(null, uri) as BaseFragment
                // On refusal nothing is attached and the tracked state is left unchanged, so the
                // previous module stays on screen.
                if (!isModuleAuthorized(fragment, uri)) {
                    return false
                }

                // Attach it to the view
                attachFragment(fragment, uri)

                // Keep track of the fragment
                mBaseFragment = fragment

                // Keep track of the module URI
                mUri = uri
            } catch (e: Exception) {
                CareDroidBugReport.report("Error", e)
            }
        }
        return changed
    }

    fun unload(): Boolean {
        // commitNowAllowingStateLoss runs the removal synchronously even after the state has been
        // saved, so clearing the fields right afterwards matches the real fragment state.
        val changed = mBaseFragment != null
        if (changed) {
            val manager = childFragmentManager
            val transaction: FragmentTransaction = manager.beginTransaction()
            transaction.remove(mBaseFragment!!)
            transaction.commitNowAllowingStateLoss()
            mBaseFragment = null
            mUri = null
        }
        return changed
    }

    private fun isModuleAuthorized(fragment: BaseFragment, uri: Uri): Boolean {
        val modulesProvider = ModulesProvider.getInstance()
        val actions = ModuleUri.getActions(uri)
        // Only URIs with an "edit" action are checked. If the fragment refuses offline editing, an
        // alert toast is shown and a cancelled-edit action for the same person and module name is
        // sent to the callback.
        if (actions.contains("edit")) {
            val offlineModeSupported = fragment.offlineModeSupported(uri)
            if (!offlineModeSupported) {
                CareDroidToast.showText(activity,
                    getString(R.string.offline_content_edition_start),
                    CareDroidToast.Style.ALERT, 0)
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forPerson(uri).on(modulesProvider[uri].name).build())
                return false
            }
        }
        return true
    }

    private fun attachFragment(fragment: BaseFragment, uri: Uri): BaseFragment {
        val name = ModuleUri.getEntityName(uri)
        val action = ModuleUri.getActions(uri)
        Jalvibex.trace("Module", "$name/${action.firstOrNull()}")
        Jalvibex.log(uri.toString())
        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        val arguments = Bundle()
        // Assigning the Bundle replaces any arguments that newInstance set, leaving only the URI
        // under KEY_FRAGMENT_URI_ARG.
        arguments.putParcelable(KEY_FRAGMENT_URI_ARG, uri)
        fragment.arguments = arguments
        // mUri still holds the previous URI here, because load assigns it only after this call.
        // The fade is used only when switching within the same entity, for example the same module
        // for another person.
        if (this.mUri != null && isSameModuleNameRegardlessOfPersonChanges(this.mUri, uri)) {
            applyRefreshTransition(this.mBaseFragment, fragment)
        }

        // The child is tagged with TAG_CHILD so that onActivityCreated can find it again after
        // recreation.
        transaction.replace(R.id.module_host_view, fragment, TAG_CHILD)

        BaseActivity.commitNowSafely(baseActivity, transaction)
        return fragment
    }

    private fun applyRefreshTransition(exitingFragment: BaseFragment?, enteringFragment: BaseFragment?) {
        // Does nothing on the first load, when there is no exiting fragment.
        if (enteringFragment != null && exitingFragment != null) {
            ensureTransitionFade()
            exitingFragment.exitTransition = mExitTransitionFade
            enteringFragment.enterTransition = mEnterTransitionFade
        }
    }

    private fun ensureTransitionFade() {
        // Durations are read on every call, but they take effect only when a Fade is first built.
        val longDuration: Int = ViewUtils.getLongAnimTime(context)
        val shortDuration: Int = ViewUtils.getShortAnimTime(context)

        if (mExitTransitionFade == null) {
            mExitTransitionFade = Fade().apply {
                setDuration(longDuration.toLong())
            }
        }

        if (mEnterTransitionFade == null) {
            mEnterTransitionFade = Fade().apply {
                // The enter fade starts a short delay after the exit fade begins, and both run for
                // the long duration.
                setStartDelay(shortDuration.toLong())
                setDuration(longDuration.toLong())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restore model
        if (savedInstanceState != null) {
            // Only the URI is restored here. The child fragment itself returns through the
            // fragment manager.
            mUri = savedInstanceState.getParcelable(KEY_MODULE_URI)
        }

        // When nested inside another BaseFragment, action requests go to that parent. Otherwise
        // the fallback callback stays in place.
        if (parentFragment is BaseFragment) {
            setCallback(parentFragment as ModuleCallback)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun isSameModuleNameRegardlessOfPersonChanges(old: Uri?, candidate: Uri?): Boolean {

        // Compares only the entity names, so URIs that differ in any other part, such as the
        // person, still count as the same module.
        return old != null &&
            candidate != null &&
            TextUtils.equals(ModuleUri.getEntityName(old), ModuleUri.getEntityName(candidate))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Save model
        outState.putParcelable(KEY_MODULE_URI, mUri)
    }

    fun setCallback(callback: ModuleCallback?) {
        mCallback = callback ?: ModuleCallback.Fallback.INSTANCE
    }

    override fun onToolbarBackPressed(): Boolean {
        // Returns false when no child is loaded, so the back press is left for others to handle.
        return mBaseFragment?.onToolbarBackPressed() ?: false
    }

    override fun onPropagateBackButtonPressed(): Boolean {
        return mBaseFragment?.onPropagateBackButtonPressed() ?: false
    }

    override fun onModuleActionAsked(uri: Uri) {
        // Relays the request upward, to the parent callback or to the fallback.
        mCallback.onModuleActionAsked(uri)
    }

}
