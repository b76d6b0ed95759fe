package com.evvinex.caredroid.careapp.ui.modules.tracking.types

/**
 * Returns the unit text of this data type, or an empty String for unit and duration types and for
 * types without a unit.
 *
 * @return The unit short text.
 */
fun DataType.getUnitText(): String {
    // Unit and duration types carry their unit inside the formatted value, so a separate unit
    // label would repeat it.
    return if (this is UnitDataType<*> || this is DurationDataType) {
        ""
    } else {
        unit ?: ""
    }
}

/**
 * Returns the formatted value text for this data type, or "-" when there is no value.
 *
 * @param value The number.
 * @return The formatted measure value text.
 */
fun DataType.getValueText(value: Float?): String {
    return if (value == null) {
        "-"
    } else {
        // Unit types use the shared formatter; every other type formats through its own override.
        if (this is UnitDataType<*>) formatValue(value) else this.getFormattedValue(value)
    }
}
