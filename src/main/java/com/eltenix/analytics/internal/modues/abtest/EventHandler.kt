/*
 * Forwards every incoming event object to the controller's onEvent, unchanged and without
 * filtering.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.internal.domain.EventObject

internal class EventHandler(private val controller: ABTestLogic) : (EventObject) -> Unit {
    override fun invoke(eventObject: EventObject) {
        controller.onEvent(eventObject)
    }
}
