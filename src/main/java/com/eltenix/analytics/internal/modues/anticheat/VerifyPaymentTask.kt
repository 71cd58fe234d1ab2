/*
 * Runs one payment check as a callable task: it packs the receipt, signature and key into a
 * Receipt, asks the module's service for the receipt status, and passes that response straight to
 * the callback.
 */
package com.eltenix.analytics.internal.modues.anticheat

import com.eltenix.analytics.external.anticheat.DTDReceiptStatus
import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import com.eltenix.analytics.internal.logger.Logger

internal class VerifyPaymentTask(
    private val module: AntiCheatProxy,
    private val callback: ((DTDVerifyResponse) -> Unit),
    private val receipt: String,
    private val signature: String,
    private val publicKey: String
) : () -> Unit {
    override fun invoke() {
        // With no service the callback still gets a response, marked as an internal error and
        // carrying null as its second value.
        if (module.service == null) {
            Logger.error("In the verifyPayment method an error has occurred: The SDK is not initialized yet!")
            callback.invoke(DTDVerifyResponse(DTDReceiptStatus.ReceiptInternalError, null))
            return
        }
        // Platform keeps its default value
        val receiptData = Receipt(receipt = receipt, signature = signature, publicKey = publicKey)

        module.service?.let {
            val dtdVerifyResponse = it.receiveReceiptStatus(receiptData)
            callback.invoke(dtdVerifyResponse)
        }
    }
}
