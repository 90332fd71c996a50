// Stand-in for Aliyun's Huawei push channel (served by no registry here): it registers only on a
// Huawei phone, so here it does nothing.
package com.alibaba.sdk.android.push.huawei

import android.app.Application
import android.os.Build
import android.util.Log

object HuaWeiRegister {
    @JvmStatic
    fun register(application: Application): Boolean {
        Log.d("HuaWeiRegister", "not registered on ${Build.MANUFACTURER}")
        return false
    }
}
