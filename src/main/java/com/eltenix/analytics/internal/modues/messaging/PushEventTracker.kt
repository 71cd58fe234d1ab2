/*
 * Turns push callbacks into analytics events. Each method builds a token, received or opened
 * event, adds it through the events service, and then asks the analytics proxy to send buffered
 * events. A session id is attached only while the activity service reports a valid session;
 * otherwise it is null.
 */
package com.eltenix.analytics.internal.modues.messaging

import android.content.Context
import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.domain.events.push.PushOpenedEvent
import com.eltenix.analytics.internal.domain.events.push.PushReceivedEvent
import com.eltenix.analytics.internal.domain.events.push.PushTokenEvent
import com.eltenix.analytics.internal.services.IActivityService
import com.eltenix.analytics.internal.services.IEventsService

internal class PushEventTracker(servicesFactory: ServicesFactory, context: Context) : PushListener {
    /**
     * Both services are taken from the factory once, at construction.
     */
    private val eventsService: IEventsService = servicesFactory.eventsService
    private val activityService: IActivityService = servicesFactory.activityService

    override fun pushToken(token: String, enabled: Boolean) {
        val sessionId = activityService.sessionId
        PushTokenEvent(
            "pt",
            System.currentTimeMillis(),
            if (activityService.isValidSession()) sessionId else null,
            token,
            enabled
        ).also { eventsService.addEvent(it) }
            .also { Core.analyticsProxy.sendBufferedEvents() }
    }

    override fun pushReceive(time: Long, id: Int) {
        val sessionId = activityService.sessionId
        PushReceivedEvent(
            "pr",
            time,
            if (activityService.isValidSession()) sessionId else null,
            id,
            null
        ).also { eventsService.addEvent(it) }
            .also { Core.analyticsProxy.sendBufferedEvents() }
    }

    override fun pushOpened(time: Long, id: Int, action: String?) {
        val sessionId = activityService.sessionId
        PushOpenedEvent(
            "po",
            time,
            if (activityService.isValidSession()) sessionId else null,
            id,
            action,
            null
        ).also { eventsService.addEvent(it) }
            .also { Core.analyticsProxy.sendBufferedEvents() }
    }
}
