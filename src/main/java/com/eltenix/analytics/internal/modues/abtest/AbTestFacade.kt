/*
 * Forwards the public A/B test calls to the ABTestController set by initialize, queuing each call
 * as a block on the incoming queue. The config getter is the exception: it reads the controller
 * directly and returns an empty map before initialize. The lifecycle listener registered in
 * initialize maps entering foreground and background to the same start and stop calls that the
 * public methods use.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.internal.lifecycle.ILifecycle
import com.eltenix.analytics.internal.lifecycle.ILifecycleRepository
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager

class AbTestFacade : AbTestService {

    /**
     * Null until initialize. Each queued block reads it when the block runs, not when it is
     * queued.
     */
    private var logic: ABTestController? = null

    companion object {
        private fun AbTestFacade.logNotInitialized(methodName: String) {
            Logger.error("In the $methodName method error has occurred: The SDK is not initialized yet!")
        }
    }

    override val config: Map<String, Any>
        get() {
            return logic?.getConfig() ?: emptyMap()
        }

    override fun applyConfig() {
        QueueManager.runIncoming {
            // Before initialize, only an error is logged and nothing is applied.
            if (logic != null) {
                logic?.activateInvolvedExperiment()
            } else logNotInitialized("applyConfig")
        }
    }

    override fun resetConfig() {
        QueueManager.runIncoming {
            if (logic != null) {
                logic?.resetConfiguration()
            } else logNotInitialized("resetConfig")
        }
    }

    override fun startActivity() {
        QueueManager.runIncoming {
            logic?.startActivity()
        }
    }

    override fun stopActivity() {
        QueueManager.runIncoming {
            logic?.stopActivity()
        }
    }

    override fun initialize(abTestLogic: ABTestController, repository: ILifecycleRepository) {
        logic = abTestLogic
        repository.addLifeCycleListener(lifecycleListener)
    }

    private val lifecycleListener = object : ILifecycle {

        override fun onEnterForeground() {
            QueueManager.runIncoming {
                logic?.startActivity()
            }
        }

        override fun onEnterBackground() {
            QueueManager.runIncoming {
                logic?.stopActivity()
            }
        }
    }
}
