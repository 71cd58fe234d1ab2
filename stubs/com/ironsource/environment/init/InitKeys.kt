// Stand-in for IronSource's init keys (IronSource is not served by any registry): the global data
// the init request carries.
package com.ironsource.environment.init

class InitKeys {
    val keys: List<String> = listOf("bundleId", "appVersion", "osVersion", "locale", "screenWidth", "screenHeight", "screenDensity")
}
