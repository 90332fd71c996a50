/*
 * Builds the app once and asks each of its four channels one thing. The push id must be a String,
 * getLocation must answer null before any fix (its text is "null"), and both pay channels must
 * accept a start. Every channel must answer an unknown method with notImplemented, and opening map
 * view 0 must give it a map.
 */
package com.pelletro.adbuy

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun everyChannelAnswersAndTheMapViewOpens() {
        val host = Host()
        assertTrue(host.app is MyApplication)
        assertTrue(host.call("adbuy_push", "getDeviceId").value is String)
        assertEquals("null", host.call("adbuy_amap", "getLocation").text)
        val pay = mapOf("partnerid" to "p", "prepayid" to "w", "package" to "Sign=WXPay", "noncestr" to "n", "timestamp" to 1, "sign" to "s")
        assertEquals(true, host.call("adbuy_weixin", "startPay", pay).value)
        assertEquals(true, host.call("adbuy_alipay", "startPay", "order").value)
        for (channel in listOf("adbuy_push", "adbuy_amap", "adbuy_weixin", "adbuy_alipay")) {
            assertEquals("notImplemented", host.call(channel, "refund").text)
        }
        assertNotNull(host.view(0).aMap)
    }
}
