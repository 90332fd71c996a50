/*
 * Checks the WeChat channel. startPay must answer true for a complete request and error without
 * sign. Each errCode, delivered in the SDK's own Intent through Host.wxresp, must reach Dart as
 * OK, CANCEL or FAIL and finish the entry activity. The WeChat restart broadcast must make the SDK
 * log one more "register app".
 */
package com.pelletro.adbuy.adbuy_weixin

import com.pelletro.adbuy.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class WeixinTest {
    private val host = Host()

    @Test
    fun startPayHandsOnTheRequestAndNeedsEveryField() {
        val pay = mapOf("partnerid" to "p", "prepayid" to "w", "package" to "Sign=WXPay", "noncestr" to "n", "timestamp" to 1, "sign" to "s")
        assertEquals(true, host.call("adbuy_weixin", "startPay", pay).value)
        // Map minus key drops only "sign", so one missing field is enough for the error.
        assertEquals("error", host.call("adbuy_weixin", "startPay", pay - "sign").errorCode)
    }

    @Test
    fun thePayResultIsSentAndTheEntryActivityFinishes() {
        for ((errCode, result) in listOf(0 to "OK", -2 to "CANCEL", -1 to "FAIL")) {
            host.sent.clear()
            assertTrue(host.wxresp(errCode).get().isFinishing)
            assertEquals(listOf("-> adbuy_weixin payment $result"), host.sent)
        }
    }

    @Test
    fun aWeChatRestartRegistersTheAppAgain() {
        val registrations = { ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").count { "register app" in it.msg } }
        val before = registrations()
        host.wxrestart()
        assertEquals(before + 1, registrations())
    }
}
