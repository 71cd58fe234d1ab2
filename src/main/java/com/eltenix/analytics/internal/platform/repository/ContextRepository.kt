/*
 * Holds the Context the gateway uses for the advertising-ID lookup.
 */
package com.eltenix.analytics.internal.platform.repository

import android.content.Context

internal class ContextRepository(val context: Context)
