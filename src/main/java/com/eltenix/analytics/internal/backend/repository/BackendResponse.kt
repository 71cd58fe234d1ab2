package com.eltenix.analytics.internal.backend.repository

/**
 * A server answer: the HTTP status, 0 when no answer came, and the body text.
 */
data class BackendResponse(val code: Int, val body: String) {
    val isSuccess: Boolean
        get() = code in 200..299
}
