/*
 * Shared state for the identifier observers: a listener, a tracker, a ready flag and a pending
 * callback that is posted to the main looper.
 */
package com.eltenix.analytics.internal.modues.observers

import android.os.Handler
import android.os.Looper
import com.eltenix.analytics.external.analytics.DTDIdentifiersListener

class MainThreadCallback {
    var listener: DTDIdentifiersListener? = null
    var tracker: IdentifierRequester? = null
    var ready: Boolean = false
    var callback: (() -> Unit)? = null
        set(value) {
            field = value
            if (ready) {
                postCallback()
            }
        }

    fun postCallback() {
        Handler(Looper.getMainLooper()).post { runCallback(this) }
    }

    companion object {
        fun runCallback(holder: MainThreadCallback) {
            holder.callback?.invoke()
        }
    }
}
