/*
 * Deserializer for MedicalProcedure that inherits all parsing and content-version stamping from
 * SimpleBaseCacheModelDeserializer, naming only the target class.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer

import com.evvinex.caredroid.careapp.model.MedicalProcedure
import com.evvinex.caredroid.careapp.model.factory.SimpleBaseCacheModelDeserializer

class MedicalProcedureDeserializer : SimpleBaseCacheModelDeserializer<MedicalProcedure> {
  override val basedCachedModelClass: Class<MedicalProcedure> = MedicalProcedure::class.java
}
