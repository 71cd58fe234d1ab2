/*
 * Associates a mask id with a mutable list of event key names.
 */
package com.eltenix.analytics.internal.domain.events.abTests

internal class EventMask(
    val maskId: Long,
    val maskEventKeys: MutableList<String>
)
