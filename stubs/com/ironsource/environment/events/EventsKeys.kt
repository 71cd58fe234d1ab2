// Stand-in for IronSource's events keys (IronSource is not served by any registry): the global
// data each reported event carries.
package com.ironsource.environment.events

class EventsKeys {
    val keys: List<String> = listOf("bundleId", "appVersion", "osVersion", "apiLevel", "deviceManufacturer", "deviceModel")
}
