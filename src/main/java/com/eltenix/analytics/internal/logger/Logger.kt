/*
 * Thin wrapper that gives the library's log calls a fixed tag; error also passes an optional
 * throwable, whose stack trace Log appends.
 */
package com.eltenix.analytics.internal.logger

import android.util.Log

/**
 * The library's log, written to android.util.Log under one tag.
 */
internal object Logger {
    private const val TAG = "Eltenix"

    fun error(message: String, t: Throwable? = null) {
        Log.e(TAG, message, t)
    }

    fun warning(message: String) {
        Log.w(TAG, message)
    }

    fun info(message: String) {
        Log.i(TAG, message)
    }

    fun debug(message: String) {
        Log.d(TAG, message)
    }
}
