/*
 * Holds a section's id, title and subtitle, and uses the id as its diff identity.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import com.talmetec.amalia.ui.recyclerview.diff.DiffItem

data class SectionConfig(
    val sectionId: String,
    val title: String,
    val subtitle: String
) : DiffItem {

    override val diffId get() = sectionId

}
