/*
 * Builds the JSON object for an auction from the values of the keys listed by AuctionKeys. When an
 * AuctionRequest is given, those values are read per request; otherwise they come from the global
 * data. The "md" entry is then replaced by MetaDataProcessor's result whenever that result is
 * non-null.
 */
package com.ironsource.environment.auction

import com.ironsource.environment.ContextProvider
import com.ironsource.environment.globaldata.GlobalDataReader
import com.ironsource.environment.globaldata.MetaDataProcessor
import com.ironsource.environment.globaldata.request.AuctionRequest
import org.json.JSONException
import org.json.JSONObject

class AuctionDataProvider(private val auctionRequest: AuctionRequest?) {

    private val auctionKeys = ArrayList(AuctionKeys().keys)
    private val globalDataReader = GlobalDataReader()

    @Throws(JSONException::class)
    fun getAuctionData(): JSONObject {

        // Per-request values are read with the application context from ContextProvider, then
        // filtered down to the auction keys.
        val perRequestData = if (auctionRequest != null) {
            GlobalDataReader.getRequestDataByKeys(
                globalDataReader.readRequestValues(
                    ContextProvider.getInstance().applicationContext, auctionRequest
                ),
                *auctionKeys.toTypedArray()
            )
        } else {
            null
        }

        // fall back to the global data when no per-request data is available
        val auctionData = perRequestData ?: globalDataReader.getDataByKeys(auctionKeys)

        // process the metadata field
        MetaDataProcessor.processMetaData(auctionData.optJSONObject("md"))
            ?.let { auctionData.put("md", it) }

        return auctionData
    }
}
