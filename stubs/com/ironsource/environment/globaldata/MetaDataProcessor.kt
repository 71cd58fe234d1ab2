// Stand-in for IronSource's metadata processor (IronSource is not served by any registry): the
// metadata an auction sends has each value as text, and entries without a value left out.
package com.ironsource.environment.globaldata

import org.json.JSONObject

object MetaDataProcessor {
    @JvmStatic
    fun processMetaData(metaData: JSONObject?): JSONObject? {
        metaData ?: return null
        val processed = JSONObject()
        metaData.keys().forEach { key ->
            if (!metaData.isNull(key)) processed.put(key, metaData.get(key).toString())
        }
        return processed
    }
}
