/*
 * Stand-in for Baidu's OCR SDK (com.baidu.ocr.sdk): its error, with the SDK's error code.
 */
package com.baidu.ocr.sdk.exception

class OCRError(val errorCode: Int, message: String?, cause: Throwable? = null) : Exception(message, cause) {
    companion object {
        /** No answer from the server (the SDK's "network unavailable"). */
        const val NETWORK_REQUEST_ERROR = 283504
        /** The server refused the keys or answered no token. */
        const val ACCESS_TOKEN_GET_FAILED = 283505
    }
}
