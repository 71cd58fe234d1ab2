/*
 * Describes one messaging button: its id, activation mode and label text.
 */
package com.eltenix.analytics.internal.modues.messaging.objects

internal data class Buttons(
    var id: String,
    var activationMode: String,
    var text: String
)
