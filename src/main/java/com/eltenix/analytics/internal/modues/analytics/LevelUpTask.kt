/*
 * Reports a level-up. With no backend it logs and stops. Otherwise the resources are validated
 * together with the level, and the level and validated resources go to the backend only when
 * validation returns non-null and the "lu" key is not excluded.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.domain.events.ResourcesEvent
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class LevelUpTask(
    private val facade: AnalyticsFacade,
    private val level: Int,
    private val resources: Map<String, Long>,
) : () -> Unit {
    override fun invoke() {
        val backend = facade.backend ?: run {
            facade.reportNotInitialized("levelUp")
            return
        }
        val boundedResources = ValidatorRules.validateLevelUp(level, ResourcesEvent(resources))
        if (!Validator.isExcluded("lu", null) && boundedResources != null) {
            backend.levelUp(level, boundedResources)
        }
    }
}
