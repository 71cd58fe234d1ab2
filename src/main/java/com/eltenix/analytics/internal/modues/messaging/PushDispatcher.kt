/*
 * Forwards push token, receive and open calls to a replaceable listener, with each call run
 * through QueueManager's incoming queue. While no listener is set, a call only logs an
 * SDK-not-initialized error naming the method.
 */
package com.eltenix.analytics.internal.modues.messaging

import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager

internal class PushDispatcher : PushListener {

    /**
     * Read when the queued task runs, not when the call is made.
     */
    var listener: PushListener? = null

    private fun logNotInitialized(methodName: String) {
        Logger.error("In the $methodName method an error has occurred: The SDK is not initialized yet!")
    }

    override fun pushToken(token: String, enabled: Boolean) {
        QueueManager.runIncoming {
            listener?.pushToken(token, enabled) ?: logNotInitialized("pushToken")
        }
    }

    override fun pushReceive(time: Long, id: Int) {
        QueueManager.runIncoming {
            listener?.pushReceive(time, id) ?: logNotInitialized("pushReceive")
        }
    }

    override fun pushOpened(time: Long, id: Int, action: String?) {
        QueueManager.runIncoming {
            listener?.pushOpened(time, id, action) ?: logNotInitialized("pushOpened")
        }
    }
}
