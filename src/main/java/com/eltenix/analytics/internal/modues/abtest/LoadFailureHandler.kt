/*
 * Acts on a config load failure only when no experiment marker loads. It logs the exception,
 * reports Failure with it to the listener if one is set, and resets the controller's experiment
 * state. When a marker exists, the failure is ignored.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.internal.logger.Logger

internal class LoadFailureHandler(private val controller: ABTestLogic) : Function1<Exception, Unit> {
    override fun invoke(e: Exception) {
        if (controller.involvedExperimentsService.tryLoadExperimentMarker() == null) {
            Logger.error("", e)
            controller.listener?.onChanged(DTDRemoteConfigChangeResult.Failure, e)
            ABTestLogic.resetExperimentState(controller)
        }
    }
}
