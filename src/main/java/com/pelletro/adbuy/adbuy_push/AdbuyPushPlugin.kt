/*
 * Handles Flutter method-channel calls for push: "getDeviceId" returns the cloud push device id,
 * "register" starts the cloud push channel and the Huawei and Xiaomi offline channels and creates
 * a notification channel, and "setUid" binds an account. Each branch calls PushServiceFactory.init
 * with the plugin's context first, so the calls can come in any order. The companion activity is
 * shared state that setActivity fills and register reads, so setActivity must run before the first
 * register call. Any other method name gets notImplemented.
 */
package com.pelletro.adbuy.adbuy_push

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.Log

import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.alibaba.sdk.android.push.register.MiPushRegister

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class AdbuyPushPlugin(private val context: Context) : MethodChannel.MethodCallHandler {
    /**
     * Shared by all instances; because it is lateinit, reading it before setActivity throws
     * UninitializedPropertyAccessException.
     */
    companion object {
        //单例，上下文对象
        lateinit var activity : Activity
    }

    // 上下文对象
    fun setActivity(activity : Activity){
        AdbuyPushPlugin.activity = activity
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        //获取设备号
        if (call.method == "getDeviceId"){
            PushServiceFactory.init(context)
            var pushService = PushServiceFactory.getCloudPushService()
            var deviceId = pushService.getDeviceId()  //获取设备号
            // Replies at once with whatever id the service holds, without waiting for
            // registration.
            result.success(deviceId)
        }
        else if(call.method == "register"){
            //初始化云推送通道
            PushServiceFactory.init(context)
            //获取消息推送代理示例
            PushServiceFactory.getCloudPushService().register(context, object : CommonCallback {
                override fun onSuccess(response: String) {
                    //初始化成功
                    Log.d("阿里云推送", "初始化阿里云推送通道成功。")
                }

                override fun onFailed(errorCode: String, errorMessage: String) {
                    //初始化失败
                    Log.d("阿里云推送", "初始化阿里云推送通道失败： " +
                            "-- errorCode:$errorCode" + " -- errorMessage:$errorMessage")
                }
            })

            // 华为离线推送
            HuaWeiRegister.register(activity.application)


            //小米离线推送
            MiPushRegister.register(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY")


            //震动样式
            var vibrationPattern = longArrayOf(100,200,300,400,500,400,300,200,400)
            //1.创建NotificationChannel，渠道id、名字、重要性
            if (Build.VERSION.SDK_INT >= 26){
                // Notification channels exist only from API 26, so older devices skip this block;
                // calling register again re-creates the same "dingdan" id, which Android treats as
                // an update.
                var channel = NotificationChannel("dingdan", "订单消息", NotificationManager.IMPORTANCE_HIGH)
                channel.description = "接收订单状态变更的通知" //设置描述
                channel.enableLights(true) //是否显示呼吸灯（指示灯）
                channel.lightColor = Color.RED //设置指示灯颜色
                channel.enableVibration(true) //是否振动
                // Android reads the array as alternating off/on milliseconds, so it waits 100 ms,
                // vibrates 200 ms, pauses 300 ms, and so on.
                channel.vibrationPattern = vibrationPattern //指定自定义震动样式
                //通知管理器
                var notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                //3.给管理器设置Channel
                notificationManager.createNotificationChannel(channel)
            }


            // Replies true as soon as registration is started; whether the cloud channel succeeded
            // only shows in the log from the callback above.
            result.success(true)
        }
        else if(call.method == "setUid"){
            // The argument must be a plain String; anything else throws ClassCastException before
            // any binding is tried.
            var  uid = call.arguments as String
            // 初始化EMAS云推送通道
            PushServiceFactory.init(context)
            // 绑定到客户自定义的userId
            PushServiceFactory.getCloudPushService().bindAccount(uid, object : CommonCallback {
                override fun onSuccess(response: String) {
                    Log.d("setUid", "绑定推送帐号成功。")
                    // The reply is sent from the callback, so the Flutter side waits for the bind
                    // outcome.
                    result.success(true)
                }

                override fun onFailed(errorCode: String, errorMessage: String) {
                    Log.d("setUid", "绑定推送帐号失败： " +
                            "-- errorCode:$errorCode" + " -- errorMessage:$errorMessage")
                    // A failed bind is reported as false rather than as a channel error.
                    result.success(false)
                }
            })

        }
        else{
            result.notImplemented()
        }
    }
}
