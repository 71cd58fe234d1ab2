// Stand-in for IronSource's reporting thread factory and pool size (IronSource is not served by
// any registry): named daemon threads, one per available processor.
package com.ironsource.environment.thread

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

internal class ReportingThreadFactory : ThreadFactory {
    private val count = AtomicInteger()

    override fun newThread(task: Runnable): Thread =
        Thread(task, "reporting-executor-${count.incrementAndGet()}").apply { isDaemon = true }
}

internal fun defaultPoolSize(): Int = Runtime.getRuntime().availableProcessors()
