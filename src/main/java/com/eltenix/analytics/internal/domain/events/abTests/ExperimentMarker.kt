/*
 * Pairs a Long id key with a group name string.
 */
package com.eltenix.analytics.internal.domain.events.abTests

internal data class ExperimentMarker(
    val idKey: Long,
    val group: String
)
