/*
 * Scheduled thread pool that passes its tasks' failures to a reporter callback and a logger, both
 * no-ops by default. afterExecute takes the failure from the throwable it is given. When that
 * throwable is null and the task is a finished Future, it reads the failure by calling get().
 * Cancellations and task exceptions are logged and reported, while an interrupt is only logged and
 * the thread's interrupt flag is restored.
 */
package com.ironsource.environment.thread

import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * Thread pool executor to handle reporting errors for runnables and callables
 */

internal class ReportingExecutor(
        corePoolSize: Int = defaultPoolSize(),
        private val reporter: (Throwable?) -> Unit = NoopErrorReporter,
        private val logger: (String) -> Unit = {}
) : ScheduledThreadPoolExecutor(corePoolSize, ReportingThreadFactory()) {

    /**
     * ThreadPoolExecutor overridden method afterExecute
     */
    override fun afterExecute(runnable: Runnable?, throwable: Throwable?) {
        super.afterExecute(runnable, throwable)

        var exception: Throwable? = null
        if (throwable != null) {
            // execute case
            exception = throwable
        } else {
            // submit case
            if (runnable is Future<*>) {
                if (runnable.isDone) {
                    try {
                        // Calling get() on a done future does not block; it rethrows the task's
                        // failure wrapped in ExecutionException, and that wrapper's cause is what
                        // gets reported.
                        runnable.get()
                    } catch (e: CancellationException) {
                        exception = e
                    } catch (e: ExecutionException) {
                        logger(e.formatError())
                        reporter(e.cause)
                    } catch (e: InterruptedException) {
                        logger(e.formatError())
                        // Ignore/reset
                        Thread.currentThread().interrupt()
                    }
                }
            }
        }

        if (exception != null) {
            logger(exception.formatError())
            reporter(exception)
        }
    }

    /**
     * get the calling exception and format the error report for it
     */
    private fun Throwable.formatError(): String {
        return "${ReportingExecutor::class.java.name} RuntimeException caught: $this"
    }

    private object NoopErrorReporter : (Throwable?) -> Unit {
        override fun invoke(p1: Throwable?) {}
    }

}
