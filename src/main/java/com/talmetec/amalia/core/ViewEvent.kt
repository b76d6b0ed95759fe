package com.talmetec.amalia.core

/**
 * Marker for what a view delegate sends to its presenter ([BasePresenter.onViewEvent]).
 */
interface ViewEvent
