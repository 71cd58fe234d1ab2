package com.eltenix.analytics.internal.modues.messaging.objects

/**
 * The push categories the server answers with, and the version they have.
 */
class MessagingResponse internal constructor(
    internal val categories: List<MessagingCategory>,
    val categoriesVersion: Int
)
