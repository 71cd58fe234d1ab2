package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.repository.BackendRepository
import com.eltenix.analytics.internal.backend.repository.BackendRequestArgs
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.events.Event
import com.eltenix.analytics.internal.domain.events.abTests.ExperimentMarker
import com.eltenix.analytics.internal.managers.IEventController
import org.json.JSONArray
import org.json.JSONObject

/**
 * Buffers the tracked events as JSON and posts them to the server as one array; a failed send
 * keeps them for the next one. Each event is handed to eventProvider, and once the buffer holds
 * eventsCountToSend() events onEnoughEvents is called; onConfigChanged when the server's answer
 * says its config changed. While an experiment marker is set, each
 * event carries it. While report sending is stopped nothing is sent; a frozen event is held back
 * until it is released.
 */
internal class EventsService(
    private val backend: BackendRepository,
    private val requestArgs: () -> BackendRequestArgs,
    private val eventsCountToSend: () -> Int
) : IEventsService, IEventController {
    private val buffer = mutableListOf<JSONObject>()
    private var marker: ExperimentMarker? = null
    private var frozen: JSONObject? = null
    var onEnoughEvents: (() -> Unit)? = null
    var onConfigChanged: (() -> Unit)? = null

    override var eventProvider: ((EventObject) -> Unit)? = null

    override var isReportSendingEnable: Boolean = true
        private set

    override fun addEvent(event: Event) {
        val json = stamp(JSONObject(event.getJson()))
        buffer.add(json)
        eventProvider?.invoke(EventObject(event.getCode(), json))
        if (buffer.size >= eventsCountToSend()) onEnoughEvents?.invoke()
    }

    override fun sendBufferedEvents() {
        if (!isReportSendingEnable || buffer.isEmpty()) return
        val sent = buffer.toList()
        val response = backend.sendRequest(JSONArray(sent).toString(), requestArgs(), "events")
        if (response.isSuccess) {
            buffer.subList(0, sent.size).clear()
            if (JSONObject(response.body.ifEmpty { "{}" }).optBoolean("configChanged")) onConfigChanged?.invoke()
        }
    }

    override fun setExperimentMarker(marker: ExperimentMarker?) {
        this.marker = marker
    }

    override fun startReportSending() {
        isReportSendingEnable = true
    }

    override fun stopReportSending() {
        isReportSendingEnable = false
    }

    override fun freezeEvent(eventObject: EventObject) {
        if (buffer.removeAll { it === eventObject.json }) frozen = eventObject.json
    }

    /**
     * Puts the frozen event back in the buffer, with the marker set now.
     */
    override fun clearFreezedEvent() {
        frozen?.let { buffer.add(stamp(it)) }
        frozen = null
    }

    private fun stamp(json: JSONObject): JSONObject = marker?.let {
        json.put("experiment", JSONObject().put("id", it.idKey).put("group", it.group))
    } ?: json
}
