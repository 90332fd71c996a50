// Stand-in for Aliyun's push SDK (served by no registry here): one CloudPushService for the app.
package com.alibaba.sdk.android.push.noonesdk

import android.content.Context
import com.alibaba.sdk.android.push.CloudPushService

object PushServiceFactory {
    private var service: CloudPushService? = null

    @JvmStatic
    fun init(context: Context) {
        val app = context.applicationContext
        if (service?.context !== app) service = CloudPushService(app)
    }

    @JvmStatic
    fun getCloudPushService(): CloudPushService = checkNotNull(service) { "PushServiceFactory.init first" }
}
