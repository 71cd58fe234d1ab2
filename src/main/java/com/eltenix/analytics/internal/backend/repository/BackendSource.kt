/*
 * Turns a name or raw JSON into query, result, backend data and config objects, taking no request
 * identifiers.
 */
package com.eltenix.analytics.internal.backend.repository

import com.eltenix.analytics.internal.backend.ConfigEntry

interface BackendSource {
    fun getQuery(name: String): BackendQuery
    fun getResult(json: String): BackendResult
    fun getBackendData(json: String) : BackendData
    fun getConfig(data: String): ConfigEntry
}
