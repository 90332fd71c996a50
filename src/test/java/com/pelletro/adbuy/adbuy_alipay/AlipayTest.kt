/*
 * Checks Alipay payments two ways: through startPay, whose run here ends with payment FAIL sent to
 * Dart, and by posting results straight to the plugin's handler, so that each resultStatus is seen
 * to give OK, CHAXUN or FAIL.
 */
package com.pelletro.adbuy.adbuy_alipay

import android.os.Handler
import android.os.Looper
import com.pelletro.adbuy.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlipayTest {
    private val host = Host()

    @Test
    fun startPayRunsThePayAndSendsItsStatus() {
        assertEquals(true, host.call("adbuy_alipay", "startPay", "order").value)
        assertEquals(listOf("-> adbuy_alipay payment FAIL"), host.sent)
    }

    /** Alipay's obfuscated PayTask cannot be shadowed: the test hands its answer to the plugin's handler. */
    @Test
    fun theStatusDecidesThePayment() {
        val plugin = host.engine.dartExecutor.binaryMessenger.handlers.getValue("adbuy_alipay")
        // Reads the plugin's private field mHandler by reflection, so renaming that field breaks
        // this test.
        val handler = plugin.javaClass.getDeclaredField("mHandler").apply { isAccessible = true }.get(plugin) as Handler
        for ((status, payment) in listOf("9000" to "OK", "8000" to "CHAXUN", "6004" to "CHAXUN", "6001" to "FAIL")) {
            host.sent.clear()
            // Uses what 1 with a map shaped like payV2's answer; the message is handled only at
            // the idle below, so sent is read after that.
            handler.obtainMessage(1, mapOf("resultStatus" to status, "result" to "")).sendToTarget()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf("-> adbuy_alipay payment $payment"), host.sent)
        }
    }
}
