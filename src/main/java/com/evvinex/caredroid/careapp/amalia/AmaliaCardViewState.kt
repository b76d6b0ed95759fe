/*
 * Abstract, memberless ViewState base for card view states to extend.
 */
package com.evvinex.caredroid.careapp.amalia

import com.talmetec.amalia.core.ViewState

abstract class AmaliaCardViewState : ViewState
