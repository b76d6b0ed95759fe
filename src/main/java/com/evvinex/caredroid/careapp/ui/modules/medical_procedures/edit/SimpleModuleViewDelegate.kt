/*
 * Declares no members of its own and only takes on the members of EditModuleInteractions.
 */
package com.evvinex.caredroid.careapp.ui.modules.medical_procedures.edit

import com.evvinex.caredroid.careapp.ui.modules.common.EditModuleInteractions

interface SimpleModuleViewDelegate : EditModuleInteractions
