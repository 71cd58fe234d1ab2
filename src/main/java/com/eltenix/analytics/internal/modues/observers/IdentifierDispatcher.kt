/*
 * Forwards a received identifier to the listener currently held by the shared MainThreadCallback.
 */
package com.eltenix.analytics.internal.modues.observers

import com.eltenix.analytics.external.analytics.DTDIdentifiersListener

class IdentifierDispatcher(
    private val holder: MainThreadCallback
) : (Long?) -> Unit {

    override fun invoke(eltenixId: Long?) {
        // Null and 0 are both dropped.
        if (eltenixId != null && eltenixId != 0L) {
            holder.listener?.didReceiveEltenixId(eltenixId)
        }
    }
}
