/*
 * Holds the SDK version string as a mutable var that any caller can overwrite.
 */
package com.eltenix.analytics.internal.modues.analytics

object SdkVersion {
    var version: String = "2.3.6"
}
