/*
 * Groups a list of buttons under a category id.
 */
package com.eltenix.analytics.internal.modues.messaging.objects

internal data class MessagingCategory(
    var id: String,
    var buttons: List<Buttons>
)
