package com.evvinex.caredroid.careapp.ui.view

/**
 * A badge showing a number (e.g. unread items).
 */
class CounterBadge(val count: Int) : Badge()

/**
 * A badge showing a short text.
 */
class LabelBadge(val label: String?) : Badge()
