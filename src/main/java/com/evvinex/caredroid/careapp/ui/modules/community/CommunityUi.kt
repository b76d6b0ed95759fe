/*
 * Shows the prompt that asks a user to join the community, and tells whether the current account
 * has a community API key. The Context-based showCommunityJoinPrompt builds the dialog. The
 * view-delegate and fragment extensions supply the context and the person uri, and by default take
 * the source from that uri. The single-callback forms pass an empty cancel handler. Every
 * isCommunityUser extension resolves a Context and calls the Context version.
 */
package com.evvinex.caredroid.careapp.ui.modules.community

import android.content.Context
import android.net.Uri

import androidx.appcompat.app.AlertDialog
import com.evvinex.caredroid.ktx.isPresent

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.service.AccountServiceHelper
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri

/**
 * On the positive button it builds a modal edit-action module uri for the person uri on the
 * community module. That uri carries the source, the result uri and the post action, and it goes
 * to onJoinClicked, so the caller decides how to open it.
 */
fun showCommunityJoinPrompt(context: Context, uri: Uri, source: String?, resultUri: Uri?, postAction: CommunityJoinPostAction? = null,
                            onJoinClicked: (Uri) -> Unit, onCancelClicked: () -> Unit) {
    // The dialog is cancelable, so either the negative button or a cancel ends in exactly one
    // onCancelClicked call.
    AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.module_community_join_prompt_title))
            .setMessage(context.getString(R.string.module_community_join_prompt_body))
            .setCancelable(true)
            .setPositiveButton(R.string.module_community_join_prompt_positive_button) { _, _ ->
                onJoinClicked(ModuleUri.performActionEdit()
                        .withModuleResultUri(resultUri)
                        .withSource(source)
                        .withParcelableArgument(CommunityJoinFragment.KEY_POST_ACTION, postAction)
                        .modal().forPerson(uri)
                        .on("community").build())
            }
            .setNegativeButton(R.string.module_community_join_prompt_negative_button) { dialog, _ ->
                dialog.dismiss()
                // The dismiss() call above does not fire the cancel listener below, so a negative tap
                // reaches onCancelClicked once.
                onCancelClicked()
            }
            .setOnCancelListener {
                // Runs on back press or outside tap because the dialog is cancelable.
                onCancelClicked()
            }
            .show()
}

/**
 * True only when AccountServiceHelper returns a community API key that isPresent accepts.
 */
fun Context.isCommunityUser(): Boolean {
    return AccountServiceHelper.getCommunityApiKey(this).isPresent()
}

fun BaseCareDroidPresenter.isCommunityUser(): Boolean {
    return applicationContext.isCommunityUser()
}

/**
 * The empty trailing lambda is the cancel handler, so a cancelled prompt does nothing here.
 */
fun BaseCaredroidViewDelegate.showCommunityJoinPrompt(source: String? = ModuleUri.getSource(uri), resultUri: Uri? = null,
                                                      postAction: CommunityJoinPostAction? = null, onJoinClicked: (intentUri: Uri) -> Unit) {
    showCommunityJoinPrompt(source, resultUri, postAction, onJoinClicked) {}
}

fun BaseCaredroidViewDelegate.showCommunityJoinPrompt(source: String? = ModuleUri.getSource(uri), resultUri: Uri? = null,
                                                      postAction: CommunityJoinPostAction? = null, onJoinClicked: (intentUri: Uri) -> Unit,
                                                      onCancelClicked: () -> Unit) {
    showCommunityJoinPrompt(context, uri, source, resultUri, postAction, onJoinClicked, onCancelClicked)
}

/**
 * Same as the delegate form: a cancelled prompt runs the empty handler and does nothing.
 */
fun BaseFragment.showCommunityJoinPrompt(source: String? = ModuleUri.getSource(uri), resultUri: Uri? = null,
                                         postAction: CommunityJoinPostAction? = null, onJoinClicked: (intentUri: Uri) -> Unit) {
    showCommunityJoinPrompt(source, resultUri, postAction, onJoinClicked) {}
}

fun BaseFragment.showCommunityJoinPrompt(source: String? = ModuleUri.getSource(uri), resultUri: Uri? = null,
                                         postAction: CommunityJoinPostAction? = null, onJoinClicked: (intentUri: Uri) -> Unit,
                                         onCancelClicked: () -> Unit) {
    // context!! throws if the fragment is not attached to a context, just as requireContext does
    // in isCommunityUser below.
    showCommunityJoinPrompt(context!!, uri, source, resultUri, postAction, onJoinClicked, onCancelClicked)
}

fun BaseFragment.isCommunityUser(): Boolean {
    return requireContext().isCommunityUser()
}

fun BaseCaredroidViewDelegate.isCommunityUser(): Boolean {
    return context.isCommunityUser()
}
