package com.evvinex.caredroid.careapp.model

/**
 * Model object for CachedModel referencing a Beloved.
 */
interface BelovedModel {

    /**
     * Local id for association with a [Beloved]
     */
    var personLocalId: Long

    companion object {
        /**
         * Column name shared by models that implement this interface to link rows to a Beloved.
         */
        const val PERSON_LOCAL_ID = "person_local_id"
    }

}
