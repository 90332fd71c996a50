/*
 * Checks the push channel. getDeviceId must answer the same non-blank id each time, and register
 * must create the "dingdan" notification channel at high importance with red lights and a fixed
 * vibration pattern. setUid must fail before register and for a blank uid. An opened notice must
 * start MainActivity and finish its popup.
 */
package com.pelletro.adbuy.adbuy_push

import android.app.NotificationManager
import android.graphics.Color
import com.pelletro.adbuy.Host
import com.pelletro.adbuy.MainActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val host = Host()

    @Test
    fun getDeviceIdAnswersTheSameId() {
        val id = host.call("adbuy_push", "getDeviceId").value as String
        assertTrue(id.isNotBlank())
        // The id is kept in the app's preferences, so the second call answers the first id.
        assertEquals(id, host.call("adbuy_push", "getDeviceId").value)
    }

    @Test
    fun registerCreatesTheOrderChannel() {
        assertEquals(true, host.call("adbuy_push", "register").value)
        val channel = host.app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("dingdan")
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
        assertTrue(channel.shouldShowLights())
        assertEquals(Color.RED, channel.lightColor)
        assertArrayEquals(longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400), channel.vibrationPattern)
    }

    @Test
    fun setUidBindsOnlyARegisteredDeviceToAUid() {
        assertEquals(false, host.call("adbuy_push", "setUid", "u1").value)
        host.call("adbuy_push", "register")
        // A single space is blank, so binding fails even once the device is registered.
        assertEquals(false, host.call("adbuy_push", "setUid", " ").value)
        assertEquals(true, host.call("adbuy_push", "setUid", "u1").value)
    }

    @Test
    fun anOpenedNoticeOpensMainActivity() {
        val popup = host.notice("Order", "Shipped", mapOf("orderId" to "42")).get()
        // nextStartedActivity takes the first Intent that the popup started off the queue, so
        // MainActivity must be what it started first.
        assertEquals(MainActivity::class.java.name, shadowOf(host.app).nextStartedActivity.component!!.className)
        assertTrue(popup.isFinishing)
    }
}
