/*
 * Common contract for analytics events: a short type code plus serialized JSON.
 */
package com.eltenix.analytics.internal.domain.events

internal interface Event {
    fun getCode(): String

    fun getJson(): String
}
