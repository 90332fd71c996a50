// Stand-in for Aliyun's Xiaomi push channel (served by no registry here): it registers only on a
// Xiaomi phone, so here it does nothing.
package com.alibaba.sdk.android.push.register

import android.content.Context
import android.os.Build
import android.util.Log

object MiPushRegister {
    @JvmStatic
    fun register(context: Context, appId: String, appKey: String): Boolean {
        Log.d("MiPushRegister", "not registered on ${Build.MANUFACTURER}")
        return false
    }
}
