/*
 * Declares the callbacks that an install referrer connection reports through, one for each
 * outcome.
 */
package com.eltenix.analytics.internal.platform.repository.playservice

/**
 * The install referrer connection's outcomes, as InstallReferrerConnector reports them.
 */
internal interface InstallReferrerStateCallback {
    /**
     * Only the success case carries data; the other callbacks report an outcome with no referrer.
     */
    fun onReferrerData(
        installReferrer: String,
        googlePlayInstantParam: Boolean,
        installBeginTimestampSeconds: Long,
        referrerClickTimestampSeconds: Long
    )

    fun onReferrerNotFound()

    fun onFeatureNotSupported()

    fun onReferrerFailed()

    fun onDisconnected()
}
