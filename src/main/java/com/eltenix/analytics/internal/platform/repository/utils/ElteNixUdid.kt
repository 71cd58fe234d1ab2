package com.eltenix.analytics.internal.platform.repository.utils

import android.content.Context
import java.util.UUID

/**
 * The device repository's udid source: a random UUID made on first use and kept in its own
 * preferences file, so the device keeps it across starts.
 */
internal class ElteNixUdid(private val context: Context) {
    val udid: String by lazy {
        val prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        prefs.getString(UDID, null) ?: UUID.randomUUID().toString().also { prefs.edit().putString(UDID, it).apply() }
    }

    private companion object {
        const val PREFERENCES = "eltenix_udid"
        const val UDID = "udid"
    }
}
