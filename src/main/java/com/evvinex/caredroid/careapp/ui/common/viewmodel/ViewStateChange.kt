package com.evvinex.caredroid.careapp.ui.common.viewmodel

/**
 * This is a generic sealed class to represent a View state.
 *
 * It helps dispatching the UI states for a view
 */
sealed class ViewStateChange {
    object Initial : ViewStateChange()
    object FetchSuccess : ViewStateChange()
    object FetchFailure : ViewStateChange()
    object NoNetwork : ViewStateChange()
    /**
     * Recoverable error carrying a message for display; FatalError carries none.
     */
    data class Error(val errorMessage: String) : ViewStateChange()
    object FatalError : ViewStateChange()
    object Fetching : ViewStateChange()
    object Submitting : ViewStateChange()
    object SubmitSuccess : ViewStateChange()
    data class SubmitItemSuccess<T>(val item: T) : ViewStateChange()
    data class SubmitFailure(
        val errorMessage: String,
        val errorMessages: List<String> = listOf(errorMessage)
    ) : ViewStateChange()
}
