package com.eltenix.analytics.internal.platform.repository.playservice

/**
 * Receives the install referrer's state.
 */
internal interface ReferrerListener {
    fun onReferrerState(state: ReferrerState)
}
