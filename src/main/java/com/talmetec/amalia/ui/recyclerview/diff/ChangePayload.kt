/*
 * Pairs an old and a new value; because T is declared out, a ChangePayload<Sub> can be used where
 * a ChangePayload<Super> is expected.
 */
package com.talmetec.amalia.ui.recyclerview.diff

data class ChangePayload<out T>(val oldItem: T, val newItem: T)
