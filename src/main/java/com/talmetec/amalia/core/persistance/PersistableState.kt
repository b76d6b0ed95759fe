/*
 * Exposes a key-mapping function and an optional SavedStateHandle for persisting view state.
 */
package com.talmetec.amalia.core.persistance

import androidx.lifecycle.SavedStateHandle

interface PersistableState {
    fun viewStateKey(key: String): String
    fun getSavedStateHandle(): SavedStateHandle?
}
