/*
 * Value pair of an experiment id and a group name, compared by value.
 */
package com.eltenix.analytics.internal.backend.repository

data class InvolvedExperiment(
    val experimentId: Long,
    val experimentGroup: String,
)
