/*
 * Holds the width and height in pixels that DeviceInfo.screenResolution returns.
 */
package com.eltenix.analytics.internal.platform.repository.android

data class Resolution(val width: Int, val height: Int)
