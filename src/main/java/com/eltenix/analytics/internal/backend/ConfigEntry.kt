package com.eltenix.analytics.internal.backend

/**
 * The server's config for this app: the excluded event codes (an empty key list excludes the whole
 * code, otherwise only the listed keys), the timer periods, whether tracking is allowed, the mark
 * that asks to restore the transaction history when it changes, and whether the data of inactive
 * users is removed.
 */
data class ConfigEntry(
    val exclusions: Map<String, List<String>> = emptyMap(),
    val requestTimerMillis: Long = 60_000,
    val aliveTimerMillis: Long = 300_000,
    val currencyTimerMillis: Long = 60_000,
    val eventsCountToSend: Int = 20,
    val sessionTimeoutMillis: Long = 600_000,
    val trackingAvailable: Boolean = true,
    val historyMark: Long = 0,
    val removeInactiveUsersData: Boolean = false
)
