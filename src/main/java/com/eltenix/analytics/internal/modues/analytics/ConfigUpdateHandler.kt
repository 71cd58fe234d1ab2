/*
 * Receives a config entry and queues a ConfigApplyTask carrying it through
 * QueueManager.runIncoming.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.queue.QueueManager

internal class ConfigUpdateHandler(
    private val module: AnalyticsModule,
) : (ConfigEntry) -> Unit {
    override fun invoke(config: ConfigEntry) {
        QueueManager.runIncoming(ConfigApplyTask(module, config))
    }
}
