/*
 * Before any fix, getLocation answers null; after Host.fix reports one position five times, it
 * answers that position as lat and lng, compared within 0.02 degrees rather than exactly.
 */
package com.pelletro.adbuy.adbuy_amap

import com.pelletro.adbuy.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocationTest {
    @Test
    fun getLocationAnswersTheNewestFix() {
        val host = Host()
        assertNull(host.call("adbuy_amap", "getLocation").value)
        host.fix(39.9087, 116.3975)
        val location = host.call("adbuy_amap", "getLocation").value as Map<*, *>
        assertEquals(39.9087, location["lat"] as Double, 0.02)
        assertEquals(116.3975, location["lng"] as Double, 0.02)
    }
}
