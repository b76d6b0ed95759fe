/*
 * Speech recognition outcome: either the Error singleton or a Success holding the spoken text,
 * built through static companion factories.
 */
package com.evvinex.caredroid.careapp.events.ui

import com.squareup.otto.Produce

sealed class SpeechEvent() {
    object Error : SpeechEvent()
    class Success(val spokenText: String) : SpeechEvent()

    companion object {
        @JvmStatic
        @Produce
        fun spokenText(spokenText: String): SpeechEvent {
            return Success(spokenText)
        }

        @JvmStatic
        @Produce
        fun error(): SpeechEvent {
            // Error is an object, so every call returns the same instance.
            return Error
        }
    }
}
