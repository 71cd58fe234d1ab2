/*
 * Gets a device identifier on Huawei Mobile Services. It tries the advertising ID first, then
 * falls back to the Open Device Identifier. The result and any collected error text go into a
 * HuaweiToken. getToken calls getOpenDeviceIds synchronously, and that method blocks on a latch
 * until the asynchronous ODID task reports back.
 */
package com.eltenix.huawei

import android.content.Context
import com.huawei.hmf.tasks.OnFailureListener
import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hms.ads.identifier.AdvertisingIdClient
import com.huawei.hms.opendevice.OpenDevice
import com.huawei.hms.support.api.opendevice.OdidResult
import java.util.concurrent.CountDownLatch

internal class Huawei(val context: Context) {

    fun getToken(): HuaweiToken {
        var advertisingId: String? = null
        var advertisingIdException: String? = null
        // Starts as true and is reset to true in the catch block, so a failed lookup reports
        // tracking as limited.
        var isLimitAdTrackingEnabled = true
        try {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
            if (info != null) {
                advertisingId = info.id
                isLimitAdTrackingEnabled = info.isLimitAdTrackingEnabled
            }
        } catch (e: Exception) {
            advertisingId = null
            isLimitAdTrackingEnabled = true
            advertisingIdException = "advertisingId is not available\n\t" + ("${e.message ?: e}")
        }

        // The ODID lookup runs every time, even when the advertising ID has already succeeded.
        val (openDeviceId, openDeviceIdException) = getOpenDeviceIds()

        // For example, an advertising error "A" and an ODID error "B" give "A\nB", while no
        // advertising error and ODID error "B" give just "B".
        val tokenException =
            (advertisingIdException ?: "") +
                    if (advertisingIdException.isNullOrEmpty())
                        openDeviceIdException.orEmpty()
                    else "\n${openDeviceIdException.orEmpty()}"


        // The precedence is a non-zero advertising ID, then a non-zero ODID, then a null ID
        // carrying the combined errors. A zeroed advertising ID with no exception falls through to
        // the ODID branch.
        return when {
            advertisingId != null && !advertisingId.isZeroId() -> {
                HuaweiToken(advertisingId, null, isLimitAdTrackingEnabled)
            }

            // Here the limit flag is forced to false, and only the advertising error text is kept.
            openDeviceId != null && !openDeviceId.isZeroId() -> {
                HuaweiToken(
                    openDeviceId,
                    advertisingIdException,
                    false
                )
            }

            else -> {
                HuaweiToken(null, tokenException, true)
            }
        }
    }

    fun getOpenDeviceIds(): Pair<String?, String?> {
        // Counted down once by whichever listener fires. The latch's countDown/await ordering
        // makes the listener thread's write visible when the values are read on return.
        val dataCountDown = CountDownLatch(1)
        val openDeviceIdExcHead = "open device identifier is not available"
        var exceptionDeviceId: String? = null
        var odid: String? = null
        val odidSuccess = OnSuccessListener<OdidResult> { result ->
            Thread {
                odid = result.id
                dataCountDown.countDown()
            }.start()
        }
        val odidFailure = OnFailureListener {
            Thread {
                exceptionDeviceId = "$openDeviceIdExcHead\n\t" + (it?.message ?: it.toString())
                dataCountDown.countDown()
            }.start()
        }
        try {
            OpenDevice.getOpenDeviceClient(context).odid
                .addOnSuccessListener(odidSuccess)
                .addOnFailureListener(odidFailure)
            // await has no timeout, so the method returns only after a listener counts down or
            // registration throws.
            dataCountDown.await()
        } catch (e: Exception) {
            return Pair(null, "$openDeviceIdExcHead\n\t" + (e.message ?: "$e"))
        }
        return Pair(odid, exceptionDeviceId)
    }

    /**
     * Dashes are removed before the check, so "00000000-0000-0000-0000-000000000000" counts as
     * zero.
     */
    fun String.isZeroId(): Boolean {
        return this.replace("-", "").all { it == '0' }
    }

}
