/*
 * Data class pairing a mutable key with a map of named values.
 */
package com.eltenix.analytics.internal.backend.repository

data class BackendParameter(var key: String, var values: Map<String, Any>)
