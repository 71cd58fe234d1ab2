package com.eltenix.analytics.internal.modues.observers

import com.eltenix.analytics.external.analytics.DTDIdentifiersListener

class IdentifierDispatcher(
    private val holder: MainThreadCallback
) : (Long?) -> Unit {

    override fun invoke(p1: Long?) {
        // Null and zero identifiers are dropped, and the listener never sees them.
        if (p1 != null && p1 != 0L) {
            holder.listener?.didReceiveEltenixId(p1)
        }
    }
}
