package com.eltenix.analytics.internal.backend.repository

/**
 * Outcome of a request that answers with experiments or nothing.
 */
sealed class BackendResult

/**
 * User data the server answers with.
 */
sealed class BackendData
