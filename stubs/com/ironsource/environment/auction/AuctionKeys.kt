// Stand-in for IronSource's auction keys (IronSource is not served by any registry): the global
// data an auction request carries, "md" being its metadata.
package com.ironsource.environment.auction

class AuctionKeys {
    val keys: List<String> = listOf("bundleId", "appVersion", "osVersion", "deviceModel", "locale", "md")
}
