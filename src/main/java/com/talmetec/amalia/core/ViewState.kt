package com.talmetec.amalia.core

/**
 * Marker for what a presenter emits and a view delegate draws.
 * A state that is also a [com.talmetec.amalia.core.viewdiff.ViewDiff] only changes part of the
 * last full state; see [BasePresenter.pushState].
 */
interface ViewState
