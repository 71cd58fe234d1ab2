/*
 * Contract for backend calls that each take a request body string plus caller identifiers and
 * return a typed answer: a verify response, a raw backend response, messaging, config, backend
 * data, a query kind or a result. sendRequest also takes an optional query string, which may be
 * null.
 */
package com.eltenix.analytics.internal.backend.repository

import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.modues.messaging.objects.MessagingResponse
import org.json.JSONException

interface BackendRepository {
    fun verify(data: String, ids: BackendRequestArgs): DTDVerifyResponse
    fun sendRequest(data: String, ids: BackendRequestArgs, query: String?): BackendResponse
    /**
     * Declares JSONException so that Java callers must handle a parse failure of the messaging
     * payload.
     */
    @Throws(JSONException::class)
    fun parseMessaging(data: String, ids: BackendRequestArgs): MessagingResponse
    fun getConfig(data: String, ids: BackendRequestArgs): ConfigEntry
    fun getBackendData(data: String, ids: BackendRequestArgs): BackendData
    fun getQuery(data: String, ids: BackendRequestArgs): BackendQuery
    fun getResult(data: String, ids: BackendRequestArgs): BackendResult
}
