/*
 * Holds the measurement types a tracker can graph, along with optional list-item labels and the
 * default type.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking

class MeasurementConfig(val measurementTypes: List<String>, val listItemSelectionStrings: Array<String>?, val defaultMeasurementType: String)
