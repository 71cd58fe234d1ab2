/*
 * Wraps a JSON body and caller-supplied headers as request content, always adding a JSON
 * Content-type. There are two header views: getHeader passes values as given, while
 * getBase64Headers base64-encodes the four identifier headers listed below and copies every other
 * header unchanged. In both views the caller headers are put after Content-type, so a
 * caller-supplied Content-type replaces the default.
 */
package com.eltenix.analytics.internal.backend.repository

import android.util.Base64
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.network.IRequestContent
import java.io.UnsupportedEncodingException

class JsonRequestContent(private val json: String, private val headers: Map<String, String>) : IRequestContent {
    // Identifier headers whose values are sent base64-encoded
    private val encodedHeaderNames = listOf(
        "DeviceId",
        "PreviousDeviceId",
        "UserId",
        "PreviousUserId"
    )

    /**
     * Empty means only that the JSON string has no characters; headers are not considered.
     */
    override val isEmpty: Boolean
        get() = json.isEmpty()

    /**
     * Kotlin toByteArray encodes as UTF-8 by default.
     */
    override fun getContent() = json.toByteArray()
    override fun getHeader() = mutableMapOf<String, String>().apply {
        put("Content-type", "application/json")
        putAll(headers)
    }

    override fun getBase64Headers() = mutableMapOf<String, String>().apply {
        put("Content-type", "application/json")
        headers.forEach { (k, v) ->
            if (encodedHeaderNames.contains(k)) {
                val base64 = try {
                    // Base64.DEFAULT wraps long output and ends it with a newline, so the newlines
                    // are stripped to keep the value on one header line; for example, "abc"
                    // becomes "YWJj".
                    Base64.encodeToString(v.toByteArray(), Base64.DEFAULT).replace("\n", "")
                } catch (e: UnsupportedEncodingException) {
                    Logger.error("", e)
                    null
                }
                // If encoding yields nothing, the raw value is sent under the same header name so
                // the header is not dropped.
                if (base64 != null) {
                    put(k, base64)
                } else {
                    Logger.error("Can't encode header to base64 string [$v]")
                    put(k, v)
                }
            } else put(k, v)
        }
    }
}
