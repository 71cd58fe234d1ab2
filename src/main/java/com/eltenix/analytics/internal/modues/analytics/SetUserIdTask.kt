/*
 * Sets the user id on the backend. With no backend it logs and stops. Otherwise the id is
 * validated first, the checked value is what the backend receives, and a null from validation
 * leads to notifyThatMethodExecutionWasCanceled instead.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.validator.ValidatorRules

internal class SetUserIdTask(
    private val facade: AnalyticsFacade,
    private val userId: String,
) : () -> Unit {
    override fun invoke() {
        val backend = facade.backend ?: run {
            facade.reportNotInitialized("SetUserId")
            return
        }
        ValidatorRules.validateUserId(
            task = "SetUserId",
            userId = userId
        )?.let { checkedUserId ->
            backend.setUserId(checkedUserId)
        } ?: ValidatorRules.notifyThatMethodExecutionWasCanceled("SetUserId")
    }
}
