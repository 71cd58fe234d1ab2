package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.events.Event

/**
 * Buffers the tracked events and sends them to the server.
 */
internal interface IEventsService {
    fun addEvent(event: Event)

    fun sendBufferedEvents()
}
