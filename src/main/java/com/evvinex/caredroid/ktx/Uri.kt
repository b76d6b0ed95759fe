package com.evvinex.caredroid.ktx

import android.net.Uri
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri

/** The local id of the person the module uri is about. */
fun Uri.personId(): Long = ModuleUri.getPersonId(this)
