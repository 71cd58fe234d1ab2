/*
 * Counts started activities to tell listeners when the whole app enters or leaves the foreground.
 * The count goes up on each start and down on each stop, and only the moves between zero and one
 * notify.
 */
package com.eltenix.analytics.internal.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Follows the app's activities: the first one started brings the app to the foreground, the last
 * one stopped sends it to the background.
 */
internal class LifecycleRepository(application: Application) : ILifecycleRepository, Application.ActivityLifecycleCallbacks {
    private val listeners = mutableListOf<ILifecycle>()
    /**
     * Example: A starts (0 to 1, foreground), B starts over it (1 to 2), A stops (2 to 1, no
     * call), B stops (1 to 0, background).
     */
    private var started = 0

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun addLifeCycleListener(listener: ILifecycle) {
        listeners.add(listener)
    }

    override fun onActivityStarted(activity: Activity) {
        if (started++ == 0) listeners.forEach { it.onEnterForeground() }
    }

    override fun onActivityStopped(activity: Activity) {
        if (--started == 0) listeners.forEach { it.onEnterBackground() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
