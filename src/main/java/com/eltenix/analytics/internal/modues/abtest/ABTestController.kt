package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.internal.lifecycle.ILifecycleRepository

/**
 * The A/B logic as the facade drives it.
 */
interface ABTestController {
    fun getConfig(): Map<String, Any>

    fun activateInvolvedExperiment()

    fun resetConfiguration()

    fun startActivity()

    fun stopActivity()
}

/**
 * The remote config and A/B tests as the app sees them.
 */
interface AbTestService {
    val config: Map<String, Any>

    fun applyConfig()

    fun resetConfig()

    fun startActivity()

    fun stopActivity()

    fun initialize(abTestLogic: ABTestController, repository: ILifecycleRepository)
}
