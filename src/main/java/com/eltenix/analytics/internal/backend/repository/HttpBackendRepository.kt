/*
 * Sends each backend call as a POST and turns the answer into a response object or a parsed model.
 * Every public method ends in post, which asks requestFactory for the body and headers, opens a
 * new connection to baseUrl/path with the encoded app key as the query, and returns the status
 * with the body text. answer sits between post and the parsing methods and turns any non-2xx
 * status into an IOException, so source only parses bodies of successful answers.
 */
package com.eltenix.analytics.internal.backend.repository

import com.eltenix.analytics.external.anticheat.DTDReceiptStatus
import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.backend.repository.json.RequestFactory
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.modues.messaging.objects.Buttons
import com.eltenix.analytics.internal.modues.messaging.objects.MessagingCategory
import com.eltenix.analytics.internal.modues.messaging.objects.MessagingResponse
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * POSTs each request to the server at baseUrl, one path per call, with the identifiers as
 * base64 headers, and parses the answers with source. A call that gets no answer throws
 * IOException, except sendRequest and verify, which answer the failure.
 */
internal class HttpBackendRepository(
    private val baseUrl: String,
    private val appKey: String,
    private val source: BackendSource,
    private val requestFactory: RequestFactory
) : BackendRepository {

    /**
     * An IOException from connecting, writing or reading becomes code 0 with an empty body, so
     * callers learn of the failure through isSuccess rather than an exception.
     */
    override fun sendRequest(data: String, ids: BackendRequestArgs, query: String?): BackendResponse = try {
        post(query ?: "events", data, ids)
    } catch (e: IOException) {
        Logger.error("The request to ${query ?: "events"} failed", e)
        BackendResponse(0, "")
    }

    override fun verify(data: String, ids: BackendRequestArgs): DTDVerifyResponse {
        val response = sendRequest(data, ids, "verify")
        // Any non-2xx code, including the 0 of a failed connection, counts as an internal error
        // with no body.
        if (!response.isSuccess) return DTDVerifyResponse(DTDReceiptStatus.ReceiptInternalError, null)
        // The status is matched against the enum names exactly: {"status":"ReceiptValid"} gives
        // ReceiptValid, while "ok" or a missing field (optString gives "") gives
        // ReceiptServerError.
        val status = JSONObject(response.body).optString("status")
        return DTDVerifyResponse(
            DTDReceiptStatus.entries.firstOrNull { it.name == status } ?: DTDReceiptStatus.ReceiptServerError,
            response.body
        )
    }

    override fun parseMessaging(data: String, ids: BackendRequestArgs): MessagingResponse {
        val json = JSONObject(answer("messaging", data, ids))
        // A missing categories array gives zero categories; the !! below runs only when the length
        // is above zero, so categories is not null there.
        val categories = json.optJSONArray("categories")
        return MessagingResponse(
            List(categories?.length() ?: 0) { i ->
                val category = categories!!.getJSONObject(i)
                // Each category needs its id and buttons, and each button its id, activationMode
                // and text; get* throws JSONException when one is absent, while categoriesVersion
                // falls back to 0.
                val buttons = category.getJSONArray("buttons")
                MessagingCategory(category.getString("id"), List(buttons.length()) { b ->
                    buttons.getJSONObject(b).let { Buttons(it.getString("id"), it.getString("activationMode"), it.getString("text")) }
                })
            },
            json.optInt("categoriesVersion")
        )
    }

    /**
     * These four share one pattern: answer checks the status first, so a failed request throws
     * IOException before source sees the body.
     */
    override fun getConfig(data: String, ids: BackendRequestArgs): ConfigEntry = source.getConfig(answer("config", data, ids))

    override fun getBackendData(data: String, ids: BackendRequestArgs): BackendData =
        source.getBackendData(answer("userData", data, ids))

    override fun getQuery(data: String, ids: BackendRequestArgs): BackendQuery = source.getQuery(answer("abTests", data, ids))

    override fun getResult(data: String, ids: BackendRequestArgs): BackendResult = source.getResult(answer("offers", data, ids))

    private fun answer(path: String, data: String, ids: BackendRequestArgs): String {
        val response = post(path, data, ids)
        if (!response.isSuccess) throw IOException("The server answered ${response.code} to $path")
        return response.body
    }

    private fun post(path: String, data: String, ids: BackendRequestArgs): BackendResponse {
        val content = requestFactory.createRequest(data, ids)
        val url = URL("$baseUrl/$path?appKey=${URLEncoder.encode(appKey, "UTF-8")}")
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            content.getBase64Headers().forEach { (name, value) -> connection.setRequestProperty(name, value) }
            connection.outputStream.use { it.write(content.getContent()) }
            val code = connection.responseCode
            // Statuses of 400 and above are read from errorStream, which can be null; a null
            // stream gives an empty body. Reading responseCode first is what sends the request.
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            return BackendResponse(code, stream?.bufferedReader()?.use { it.readText() } ?: "")
        } finally {
            // Runs even when writing or reading throws, so the connection is released on every
            // path.
            connection.disconnect()
        }
    }

    private companion object {
        /**
         * Used for both the connect and the read timeout, so a call can wait about 10 seconds for
         * each before failing.
         */
        const val TIMEOUT_MILLIS = 10_000
    }
}
