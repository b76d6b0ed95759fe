package com.evvinex.caredroid.careapp.amalia

import com.talmetec.amalia.core.BasePresenter

import kotlinx.coroutines.CoroutineScope

/**
 * The presenter's main-thread scope ([BasePresenter.mainScope]), for callers outside the
 * presenter.
 */
val BasePresenter.mainScope: CoroutineScope
    get() = this.mainScope
