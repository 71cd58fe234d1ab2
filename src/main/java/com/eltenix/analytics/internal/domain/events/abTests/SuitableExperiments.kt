/*
 * Wraps a mutable list of Long ids as one data value.
 */
package com.eltenix.analytics.internal.domain.events.abTests

internal data class SuitableExperiments(
    var suitableExperiments: MutableList<Long>
)
