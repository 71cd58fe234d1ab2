package com.eltenix.analytics.external.anticheat

enum class DTDReceiptStatus {
    ReceiptValid,
    ReceiptNotValid,
    ReceiptServerError,
    ReceiptInternalError
}

/**
 * The verdict on a receipt, with the server's answer when there was one.
 */
data class DTDVerifyResponse(
    val receiptValid: DTDReceiptStatus,
    val verificationResult: String?
)
