// Stand-in for Aliyun's push SDK (served by no registry here), a push service: the device's id,
// registering the device and binding an account to it.
package com.alibaba.sdk.android.push

import android.content.Context
import java.util.UUID

interface CommonCallback {
    fun onSuccess(response: String)

    fun onFailed(errorCode: String, errorMessage: String)
}

class CloudPushService(val context: Context) {
    private var registered = false

    /** Made once and kept, so that it stays the same after the app restarts. */
    fun getDeviceId(): String {
        val prefs = context.getSharedPreferences("cloud_push", Context.MODE_PRIVATE)
        prefs.getString("device_id", null)?.let { return it }
        val id = UUID.randomUUID().toString().replace("-", "")
        prefs.edit().putString("device_id", id).apply()
        return id
    }

    /**
     * Succeeds at once on the caller's thread; the SDK registers with its server and answers the
     * callback later.
     */
    fun register(context: Context, callback: CommonCallback) {
        registered = true
        callback.onSuccess(getDeviceId())
    }

    fun bindAccount(account: String, callback: CommonCallback) {
        when {
            !registered -> callback.onFailed("NOT_REGISTERED", "the device is not registered")
            account.isBlank() -> callback.onFailed("INVALID_ACCOUNT", "the account is blank")
            else -> callback.onSuccess(account)
        }
    }
}
