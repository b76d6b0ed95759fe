/*
 * Marker interface grouping community module view states under ViewState.
 */
package com.evvinex.caredroid.careapp.ui.modules.community

import com.talmetec.amalia.core.ViewState

interface CommunityViewState : ViewState
