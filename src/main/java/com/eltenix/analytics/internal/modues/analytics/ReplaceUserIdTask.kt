/*
 * Replaces the previous user id with a new one on the backend, logging and stopping when no
 * backend is set.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.validator.ValidatorRules

internal class ReplaceUserIdTask(
    private val facade: AnalyticsFacade,
    private val previousUserId: String,
    private val newUserId: String,
) : () -> Unit {
    override fun invoke() {
        val backend = facade.backend ?: run {
            facade.reportNotInitialized("replaceUserId")
            return
        }
        // Both ids are checked together. The backend gets the names from the validated result, and
        // when validation returns null, notifyThatMethodExecutionWasCanceled runs in place of the
        // backend call.
        ValidatorRules.validateReplaceUserId(
            task = "replaceUserId",
            prevUserId = previousUserId,
            userId = newUserId
        )?.let { checkedUserIds ->
            backend.replaceUserId(checkedUserIds.prevUserName, checkedUserIds.userName)
        } ?: ValidatorRules.notifyThatMethodExecutionWasCanceled("replaceUserId")
    }
}
