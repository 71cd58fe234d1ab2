package com.eltenix.analytics.internal.network

/**
 * A request body with its headers, plain or with the identifier values in base64.
 */
interface IRequestContent {
    val isEmpty: Boolean

    fun getContent(): ByteArray

    fun getHeader(): Map<String, String>

    fun getBase64Headers(): Map<String, String>
}
