// Stand-in for IronSource's ContextProvider (IronSource is not served by any registry): holds the
// application context that the app, or this library's Core, hands it.
package com.ironsource.environment

import android.content.Context

class ContextProvider private constructor() {
    var applicationContext: Context? = null
        set(value) {
            field = value?.applicationContext ?: value
        }

    companion object {
        private val instance = ContextProvider()

        @JvmStatic
        fun getInstance(): ContextProvider = instance
    }
}
