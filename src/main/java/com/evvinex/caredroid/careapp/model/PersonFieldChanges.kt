/*
 * Groups the names of changed fields for a person and five related records, and derives flags from
 * them. All flags and the combined list are computed once, when the object is constructed. Callers
 * can check the flags or call containsAny with their own field names.
 */
package com.evvinex.caredroid.careapp.model

class PersonFieldChanges (val personChangedFields: Set<String>,
                                    val contactChangedFields: Set<String>,
                                    val settingsChangedFields: Set<String>,
                                    val dossierChangedFields: Set<String>,
                                    val caregiverChangedFields: Set<String>,
                                    val customerDetailFieldChanges: Set<String>) {


    /**
     * Fixed order: person, contact, settings, dossier, caregiver, customer detail. Both
     * changesPresent and containsAny scan this list.
     */
    val relatedFieldChanges = listOf(personChangedFields,
            contactChangedFields,
            settingsChangedFields,
            dossierChangedFields,
            caregiverChangedFields,
            customerDetailFieldChanges)

    val profileAvatarChanged: Boolean =
            contactChangedFields.any { listOf("avatar_medium").contains(it) }

    /**
     * Only contact changes are checked. For example, contactChangedFields {"called_by"} yields
     * true, while "name" changed only in personChangedFields yields false.
     */
    val nameChanged: Boolean =
            contactChangedFields.any { listOf("name", "called_by", "best_name", "company_name").contains(it) }

    val personIdChanged: Boolean =
            personChangedFields.contains("_id")

    val changesPresent: Boolean =
            relatedFieldChanges.any { it.isNotEmpty() }

    fun containsAny(targets: Set<String>): Boolean {
        val fields: List<Set<String>> = relatedFieldChanges

        // Returns true if any target appears in any group. For example, targets {"_id"} with
        // personChangedFields {"_id"} gives true, and an empty targets set always gives false.
        return fields.any { it.any{targets.contains(it)} }
    }

    companion object {
        val FILTERED_ANNOTATION_FIELDS = hashSetOf(
                "updated_at")
    }
}
