/*
 * Applies a new config entry to the module in a fixed order.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.backend.ConfigEntry

internal class ConfigApplyTask(
    private val module: AnalyticsModule,
    private val entry: ConfigEntry,
) : () -> Unit {
    override fun invoke() {
        // Computed before applyConfig runs, so the answer reflects state from before this entry is
        // applied.
        val shouldResetHistory = module.history.isHistoryNeedReset(entry)
        module.config.applyConfig(entry)
        if (module.config.checkIfNeedRemoveUsersData(entry)) {
            module.removeUsers(module.users.inactiveUsers)
        }
        if (shouldResetHistory) {
            module.history.resetHistoryMark()
        }
        // Timers are reset last, after any user removal and history reset.
        module.timers.resetTimers()
    }
}
