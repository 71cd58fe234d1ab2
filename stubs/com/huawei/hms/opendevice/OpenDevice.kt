// Stand-in for Huawei HMS's open device id client (not served by any registry). The ODID is made
// from the device's ANDROID_ID; without one the task fails. The task is done when it is returned.
package com.huawei.hms.opendevice

import android.content.Context
import android.provider.Settings
import com.huawei.hmf.tasks.Task
import com.huawei.hms.support.api.opendevice.OdidResult
import java.io.IOException
import java.util.UUID

interface OpenDeviceClient {
    val odid: Task<OdidResult>
}

object OpenDevice {
    @JvmStatic
    fun getOpenDeviceClient(context: Context): OpenDeviceClient = object : OpenDeviceClient {
        override val odid: Task<OdidResult>
            get() = Task.of {
                val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                if (androidId.isNullOrEmpty()) throw IOException("the device has no id")
                OdidResult(UUID.nameUUIDFromBytes("odid:$androidId".toByteArray()).toString())
            }
    }
}
