/*
 * Stores the given listener, possibly null, on the shared holder, then calls request() on its
 * tracker if one is set.
 */
package com.eltenix.analytics.internal.modues.observers

import com.eltenix.analytics.external.analytics.DTDIdentifiersListener

class ListenerAssignment(
    private val holder: MainThreadCallback,
    private val listener: DTDIdentifiersListener?
) : () -> Unit {

    override fun invoke() {
        holder.listener = listener
        holder.tracker?.request()
    }
}
