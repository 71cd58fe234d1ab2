package com.eltenix.analytics.internal.queue

import com.eltenix.analytics.internal.logger.Logger
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * One serial background queue: tasks run one at a time, in the order they were queued.
 */
internal object QueueManager {
    private val incoming: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { task ->
        Thread(task, "eltenix-incoming").apply { isDaemon = true }
    }

    fun runIncoming(task: () -> Unit) {
        incoming.execute(logged(task))
    }

    /**
     * Runs the task on the same queue after delayMillis, and then every periodMillis when that is
     * above zero.
     */
    fun schedule(delayMillis: Long, periodMillis: Long, task: () -> Unit): ScheduledFuture<*> =
        if (periodMillis > 0) {
            incoming.scheduleAtFixedRate(logged(task), delayMillis, periodMillis, TimeUnit.MILLISECONDS)
        } else {
            incoming.schedule(logged(task), delayMillis, TimeUnit.MILLISECONDS)
        }

    /**
     * The executor keeps a task's exception to itself, so it is logged here.
     */
    private fun logged(task: () -> Unit) = Runnable {
        try {
            task()
        } catch (e: Exception) {
            Logger.error("A queued task failed", e)
        }
    }
}
