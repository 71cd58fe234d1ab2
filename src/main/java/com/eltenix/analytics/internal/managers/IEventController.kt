package com.eltenix.analytics.internal.managers

import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.events.abTests.ExperimentMarker

/**
 * What the A/B logic controls of event tracking: report sending, the event that triggered an
 * experiment, the experiment marker stamped on events, and the provider each tracked event is
 * handed to.
 */
internal interface IEventController {
    var eventProvider: ((EventObject) -> Unit)?

    val isReportSendingEnable: Boolean

    fun setExperimentMarker(marker: ExperimentMarker?)

    fun startReportSending()

    fun stopReportSending()

    fun freezeEvent(eventObject: EventObject)

    fun clearFreezedEvent()
}
