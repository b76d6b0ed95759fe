/*
 * Declares a page size of 20, visible only inside this module.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

internal const val PAGE_SIZE = 20
