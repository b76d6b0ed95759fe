/*
 * Requires each implementing item to supply a string property named diffId.
 */
package com.talmetec.amalia.ui.recyclerview.diff

interface DiffItem{
    val diffId: String
}
