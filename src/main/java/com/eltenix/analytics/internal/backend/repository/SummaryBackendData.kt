/*
 * BackendData case pairing user identifications with user data, compared by value.
 */
package com.eltenix.analytics.internal.backend.repository

data class SummaryBackendData(
    val userIdentifications: UserIdentifications,
    val userData: UserData
) : BackendData()
