/*
 * BackendData case holding only a retryAfter delay, compared by value.
 */
package com.eltenix.analytics.internal.backend.repository

data class BackendUserDataRetry(val retryAfter: Long) : BackendData()
