/*
 * Callbacks for push token changes, received pushes and opened pushes.
 */
package com.eltenix.analytics.internal.modues.messaging

internal interface PushListener {

    fun pushToken(token: String, enabled:Boolean)

    fun pushReceive(time: Long, id: Int)

    fun pushOpened(time: Long, id: Int, action: String?)
}
