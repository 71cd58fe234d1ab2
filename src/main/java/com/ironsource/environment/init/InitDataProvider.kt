/*
 * Supplies init data as JSON: the global data values for the keys listed by InitKeys, read through
 * this instance's GlobalDataReader.
 */
package com.ironsource.environment.init

import com.ironsource.environment.globaldata.GlobalDataReader
import org.json.JSONException
import org.json.JSONObject

class InitDataProvider {

    private val initKeys = ArrayList(InitKeys().keys)
    private val globalDataReader = GlobalDataReader()

    @Throws(JSONException::class)
    fun getInitData(): JSONObject {
        return globalDataReader.getDataByKeys(initKeys)
    }
}
