/*
 * Marker interface grouping community module view events under ViewEvent.
 */
package com.evvinex.caredroid.careapp.ui.modules.community

import com.talmetec.amalia.core.ViewEvent

interface CommunityViewEvent : ViewEvent
