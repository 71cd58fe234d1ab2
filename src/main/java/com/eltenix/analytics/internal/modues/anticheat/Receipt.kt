/*
 * Bundles a receipt, its signature and key; platform defaults to android.
 */
package com.eltenix.analytics.internal.modues.anticheat

internal data class Receipt(
    val platform: String = "android",
    val receipt: String = "",
    val signature: String = "",
    val publicKey: String = ""
)
