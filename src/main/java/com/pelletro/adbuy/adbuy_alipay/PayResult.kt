/*
 * Either property is null when the map has no entry under its key.
 */
package com.pelletro.adbuy.adbuy_alipay

/**
 * The map that PayTask.payV2 returns, read as its "resultStatus" and "result" entries.
 */
class PayResult(rawResult: Map<String, String>) {
    val resultStatus: String? = rawResult["resultStatus"]
    val result: String? = rawResult["result"]
}
