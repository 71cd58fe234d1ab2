/*
 * Supplies event data as JSON: the global data values for the keys listed by EventsKeys, read
 * through this instance's GlobalDataReader.
 */
package com.ironsource.environment.events

import com.ironsource.environment.globaldata.GlobalDataReader
import org.json.JSONException
import org.json.JSONObject

class EventsDataProvider {

    private val eventsKeys = ArrayList(EventsKeys().keys)
    private val globalDataReader = GlobalDataReader()

    @Throws(JSONException::class)
    fun getEventsData(): JSONObject {
        return globalDataReader.getDataByKeys(eventsKeys)
    }
}
