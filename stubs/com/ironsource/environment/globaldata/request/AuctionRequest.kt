// Stand-in for IronSource's auction request (IronSource is not served by any registry): the
// values one request sets over the global data.
package com.ironsource.environment.globaldata.request

class AuctionRequest(val values: Map<String, Any?> = emptyMap())
