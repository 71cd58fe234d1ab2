package com.eltenix.analytics.internal.services

/**
 * The current user's session: a new one starts when the app comes to the foreground after more
 * than the session timeout in the background. Its id is the time it started.
 */
internal class ActivityService(
    private val users: UserService,
    private val sessionTimeoutMillis: () -> Long
) : IActivityService {
    private var foreground = false
    private var lastBackgroundTime = 0L

    override val sessionId: Long?
        get() = users.current.sessionId

    override fun isValidSession(): Boolean =
        sessionId != null && (foreground || System.currentTimeMillis() - lastBackgroundTime < sessionTimeoutMillis())

    /**
     * Enters the foreground; true when this started a new session.
     */
    fun startSession(): Boolean {
        val valid = isValidSession()
        foreground = true
        if (!valid) users.setSessionId(System.currentTimeMillis())
        return !valid
    }

    fun stopSession() {
        foreground = false
    }

    override fun updateLastBackgroundTime() {
        lastBackgroundTime = System.currentTimeMillis()
    }
}
