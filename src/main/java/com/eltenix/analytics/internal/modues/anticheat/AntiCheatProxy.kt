/*
 * Purchase receipt verification: the proxy queues a VerifyPaymentTask on the incoming queue, and
 * ReceiptService posts the receipt as JSON to the backend and returns its verdict.
 */
package com.eltenix.analytics.internal.modues.anticheat

import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import com.eltenix.analytics.internal.backend.repository.BackendRepository
import com.eltenix.analytics.internal.backend.repository.BackendRequestArgs
import com.eltenix.analytics.internal.queue.QueueManager
import org.json.JSONObject

/**
 * Verifies purchase receipts on the server; service stays null until the library starts.
 */
internal class AntiCheatProxy {
    var service: ReceiptService? = null

    fun verifyPayment(receipt: String, signature: String, publicKey: String, callback: (DTDVerifyResponse) -> Unit) {
        QueueManager.runIncoming(VerifyPaymentTask(this, callback, receipt, signature, publicKey))
    }
}

/**
 * requestArgs is a function, so each verification builds its request arguments at call time.
 */
internal class ReceiptService(private val backend: BackendRepository, private val requestArgs: () -> BackendRequestArgs) {
    /**
     * Runs on the caller's thread and returns only once the backend answers.
     */
    fun receiveReceiptStatus(receipt: Receipt): DTDVerifyResponse = backend.verify(
        JSONObject()
            .put("platform", receipt.platform)
            .put("receipt", receipt.receipt)
            .put("signature", receipt.signature)
            .put("publicKey", receipt.publicKey)
            .toString(),
        requestArgs()
    )
}
