package com.eltenix.analytics.internal.lifecycle

/**
 * Told when the app comes to the foreground and when it goes to the background.
 */
interface ILifecycle {
    fun onEnterForeground()

    fun onEnterBackground()
}

interface ILifecycleRepository {
    fun addLifeCycleListener(listener: ILifecycle)
}
