package com.evvinex.caredroid.careapp.ui.modules.community

/**
 * Action ids for the category viewer's menu; each must stay distinct.
 */
const val ACTION_ID_SHARE = 1
const val ACTION_ID_FAVORITE = 2
const val ACTION_ID_FAVORITE_NOTIFICATIONS = 3
