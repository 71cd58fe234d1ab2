package com.eltenix.analytics.internal.services

/**
 * The app's session: its id, whether it is still valid, and when the app last went to the
 * background.
 */
internal interface IActivityService {
    val sessionId: Long?

    fun isValidSession(): Boolean

    fun updateLastBackgroundTime()
}
