package com.eltenix.analytics.internal.domain.events.abTests

/**
 * How the event value at a condition's search path is compared; each key equals its name ignoring
 * case.
 */
internal enum class ConditionsType(val key: String) {
    String("string"),
    Number("number"),
    Boolean("boolean"),
    Version("version")
}
