/*
 * Pairs a string key with an untyped value, which Condition.toJson writes as a nested object.
 */
package com.eltenix.analytics.internal.domain.events.abTests

internal data class Comparison(
    val key: String,
    val value: Any
)
