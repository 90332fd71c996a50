/*
 * Host builds MainActivity under Robolectric with location granted and GPS on, records each
 * message the app sends to Dart in sent, and has one method per outside event: a Dart call, a
 * platform view, a GPS fix, an opened notice, a WeChat result. Each event runs through settle,
 * which waits for the plain threads it started and then drains the loopers, so its effects are in
 * place before the next step. Console.run feeds the file's lines to Host.line, which dispatches on
 * the first word.
 */
package com.pelletro.adbuy

import android.Manifest
import android.app.Application
import android.content.Intent
import android.graphics.BitmapFactory
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.LatLng
import com.pelletro.adbuy.adbuy_amap.AMapView
import com.pelletro.adbuy.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelpay.PayResp
import io.flutter.plugin.common.Reply
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.time.Duration

/**
 * The README's example: starts the app under Robolectric and plays the Dart side and the other
 * hosts, a line of the file named by -Dcalls at a time (the formats are in the README).
 */
@RunWith(RobolectricTestRunner::class)
class Console {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        val host = Host()
        host.sent.forEach(::println)
        // The path comes from the calls system property; without it, File's constructor gets null
        // and throws.
        File(System.getProperty("calls")).forEachLine { line ->
            if (line.isBlank()) return@forEachLine
            println("> $line")
            // Cleared first, so what is printed after the line is only the calls that this line
            // caused.
            host.sent.clear()
            val shown = host.line(line.trim())
            host.sent.forEach(::println)
            shown?.let(::println)
        }
    }
}

/** The app as Android starts it, with the user's location granted and GPS on, and its other hosts. */
class Host {
    val app: Application = RuntimeEnvironment.getApplication()
    private val locationManager = app.getSystemService(LocationManager::class.java)

    /**
     * Kotlin runs initialisers and init blocks in order, so this runs before controller below, and
     * MainActivity starts with the permissions already granted and GPS on.
     */
    init {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val engine = controller.get().flutterEngine

    /** Every call that the app makes to the Dart side, as "-> channel method arguments". */
    val sent = ArrayList<String>()

    init {
        // One string per message, such as "-> adbuy_alipay payment FAIL", which is the form the
        // tests compare.
        engine.dartExecutor.binaryMessenger.toDart = { channel, method, arguments -> sent.add("-> $channel $method $arguments") }
    }

    /** The Dart side calls a method; then the app's own threads (plain Thread-N) and the loopers finish. */
    fun call(channel: String, method: String, arguments: Any? = null): Reply = settle { engine.dartExecutor.binaryMessenger.call(channel, method, arguments) }

    /**
     * Opens a view of type adbuy_map with this id; the app then answers for it on channel
     * adbuy_map<id>, e.g. adbuy_map3 for id 3.
     */
    fun view(id: Int) = settle { engine.platformViewsController.open("adbuy_map", id, null) as AMapView }

    /**
     * Throws NoSuchElementException when no view has that id, and NullPointerException when its
     * map does not exist yet.
     */
    fun map(id: Int): AMap = (engine.platformViewsController.views.getValue(id) as AMapView).aMap!!

    /**
     * The map's tap offers the point first to a marker within 1e-4 degrees of it, and only
     * otherwise to the map's click listener.
     */
    fun tap(id: Int, lat: Double, lng: Double) = settle { map(id).tap(LatLng(lat, lng)) }

    /** The GPS reports the position a few times, a second apart, as a phone's would. */
    fun fix(lat: Double, lng: Double) = repeat(5) {
        val location = Location(LocationManager.GPS_PROVIDER)
        location.latitude = lat
        location.longitude = lng
        location.accuracy = 5f
        location.time = System.currentTimeMillis()
        location.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        shadowOf(locationManager).simulateLocation(location)
        idle()
        // idleFor also moves Robolectric's clock on a second, so the five fixes carry times a
        // second apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** The user opens a push notification. */
    fun notice(title: String, summary: String, extras: Map<String, String>) = settle {
        val intent = Intent(app, PopupPushActivity::class.java).putExtra("title", title).putExtra("summary", summary)
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        Robolectric.buildActivity(PopupPushActivity::class.java, intent).setup()
    }

    /** WeChat hands back a pay result, in the Intent that its SDK builds. */
    fun wxresp(errCode: Int) = settle {
        val resp = PayResp()
        resp.errCode = errCode
        val args = MMessageActV2.Args()
        args.targetPkgName = app.packageName
        args.targetClassName = WXPayEntryActivity::class.java.name
        args.bundle = Bundle().also(resp::toBundle)
        // send starts the target activity; that Intent is taken back off Robolectric's queue of
        // started activities, given the token extra and used to build the WXPayEntryActivity.
        MMessageActV2.send(app, args)
        val intent = shadowOf(app).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        Robolectric.buildActivity(WXPayEntryActivity::class.java, intent).setup()
    }

    fun wxrestart() = settle { app.sendBroadcast(Intent(ConstantsAPI.ACTION_REFRESH_WXAPP)) }

    fun save() = settle { Bundle().also { controller.saveInstanceState(it) } }

    /**
     * Threads alive before the action are ignored. Each new non-daemon thread with Java's default
     * name Thread-N is joined for at most ten seconds, and then the loopers drain so that what
     * those threads posted runs too. A thread still running after that is left, and its later
     * posts wait for the next idle.
     */
    private fun <T> settle(action: () -> T): T {
        val before = Thread.getAllStackTraces().keys
        val result = action()
        (Thread.getAllStackTraces().keys - before).filter { !it.isDaemon && it.name.startsWith("Thread-") }.forEach { it.join(10_000) }
        idle()
        return result
    }

    /** Lets every looper, the SDKs' own and then the main one, run what it has due. */
    private fun idle() {
        ShadowLooper.getAllLoopers().filter { it != Looper.getMainLooper() }.forEach { shadowOf(it).idle() }
        // The main looper goes last, so messages that the SDK loopers posted to it during their
        // own idle run in this same call.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs one console line; answers what it prints besides the calls to the Dart side. */
    fun line(line: String): String? {
        // A missing word throws IndexOutOfBoundsException and a non-number throws
        // NumberFormatException; nothing catches them, so the console run stops at that line.
        val words = line.split(Regex("\\s+"))
        val number = { i: Int -> words[i].toDouble() }
        // notice splits the words after title and summary on '=', so "notice Order Shipped
        // orderId=42" opens with extras {orderId=42}. A word without '=' becomes both key and
        // value, and no word can hold a space.
        return when (words[0]) {
            "view" -> view(words[1].toInt()).let { "view ${words[1]} open" }
            "dispose" -> settle { engine.platformViewsController.close(words[1].toInt()) }.let { "view ${words[1]} closed" }
            "map" -> show(map(words[1].toInt()))
            "tap" -> tap(words[1].toInt(), number(2), number(3)).let { null }
            "fix" -> fix(number(1), number(2)).let { null }
            "notice" -> notice(words[1], words[2], words.drop(3).associate { it.substringBefore('=') to it.substringAfter('=') })
                .let { "notice opened: finished ${it.get().isFinishing}, started ${shadowOf(app).nextStartedActivity?.component?.className}" }
            "wxresp" -> wxresp(words[1].toInt()).let { "WXPayEntryActivity finished ${it.get().isFinishing}" }
            "wxrestart" -> wxrestart().let { null }
            "save" -> "saved ${save()}"
            else -> {
                // The line is split into at most three parts, so the JSON keeps its spaces, e.g.
                // adbuy_map0 setCenter {"lat": 30, "lng": 120}; with only two words the arguments
                // are null.
                val json = line.split(Regex("\\s+"), 3).getOrNull(2)
                val reply = call(words[0], words[1], json?.let { plain(JSONTokener(it).nextValue()) })
                "<- ${reply.text ?: "no reply"}"
            }
        }
    }

    /**
     * Converts parsed JSON recursively into HashMap, ArrayList and null; other values stay as
     * org.json parsed them, so 30 arrives as an Integer and 30.0 as a Double.
     */
    private fun plain(value: Any?): Any? = when (value) {
        is JSONObject -> HashMap(value.keys().asSequence().associateWith { plain(value.get(it)) })
        is JSONArray -> ArrayList((0 until value.length()).map { plain(value.get(it)) })
        JSONObject.NULL -> null
        else -> value
    }

    /** Which of the app's mipmaps the icon shows. */
    fun icon(icon: BitmapDescriptor?): String? = R.mipmap::class.java.fields
        .firstOrNull { icon != null && BitmapFactory.decodeResource(app.resources, it.getInt(null)).sameAs(icon.bitmap) }?.name

    private fun show(map: AMap): String = buildString {
        append("camera ${map.cameraTarget} zoom ${map.zoom}; style ${map.customMapStyle?.enabled}; ")
        append("compass ${map.uiSettings.isCompassEnabled}, zoom buttons ${map.uiSettings.isZoomControlsEnabled}; ")
        append("location dot ${map.isMyLocationEnabled} ${icon(map.myLocationStyle?.icon)}; ")
        append("heat overlays ${map.tileOverlays.map { it.provider?.data?.size }}")
        map.markers.forEach {
            append("\n  marker ${it.position} \"${it.title}\" \"${it.snippet}\" ${icon(it.icon)} info ${it.isInfoWindowShown} ${it.`object`}")
        }
    }
}
