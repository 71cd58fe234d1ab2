package com.eltenix.analytics.external.analytics

/**
 * Parameters of a progression event's start; clone() gives a copy the caller can't change later.
 */
data class DTDStartProgressionEventParameters(
    val difficulty: Int? = null,
    val source: String? = null
) : Cloneable {
    public override fun clone(): DTDStartProgressionEventParameters = copy()
}

/**
 * Parameters of a progression event's finish: the outcome, its duration in seconds and the
 * resources spent and earned.
 */
data class DTDFinishProgressionEventParameters(
    val successfulCompletion: Boolean,
    val duration: Long = 0,
    val spent: Map<String, Long>? = null,
    val earned: Map<String, Long>? = null
) : Cloneable {
    public override fun clone(): DTDFinishProgressionEventParameters = copy()
}
