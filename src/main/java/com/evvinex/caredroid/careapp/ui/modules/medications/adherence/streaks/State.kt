/*
 * Declares four streak states: active, broken, new record and none.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence.streaks

enum class State {
    ACTIVE, BROKEN, NEW_RECORD, NONE
}
