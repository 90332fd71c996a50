/*
 * Bridges Flutter to the WeChat SDK for payment. setMethodChannel stores the channel in the
 * companion, creates the IWXAPI, registers the app and re-registers on every refresh broadcast.
 * startPay builds a PayReq from the call arguments and sends it. The payment outcome arrives later
 * through WXPayEntryActivity, which uses the stored channel, and setMethodChannel must run before
 * startPay because api is lateinit.
 */
package com.pelletro.adbuy.adbuy_weixin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class AdbuyWeixinPlugin(private val context: Context) : MethodChannel.MethodCallHandler{

    /**
     * The same value is used in WXPayEntryActivity.
     */
    private val APP_ID = "YOUR_WECHAT_APP_ID"   //APPID

    private lateinit var api: IWXAPI  //微信api

    /**
     * WXPayEntryActivity reads this to send the "payment" result.
     */
    companion object {
        // 静态 MethodChannel 以向 Flutter 发送回调字符串
        lateinit var methodChannel : MethodChannel
    }

    // 保存 MethodChannel 并将app注册到微信
    fun setMethodChannel(channel: MethodChannel){
        AdbuyWeixinPlugin.methodChannel = channel
        //创建一个IWXAPI实例
        api = WXAPIFactory.createWXAPI(context, APP_ID,true)  //APPID
        // 将app注册到微信中
        api.registerApp(APP_ID) //APPID

        //当微信重启的时候，重新注册一次
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // 将app重新注册一次到微信
                api.registerApp(APP_ID) //APPID
            }
        }, IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP))
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if(call.method == "startPay"){
            //要支付，通过微信发起支付

            // Flutter 传入的时间戳为Int
            var timestamp = call.argument<Int>("timestamp") as Int

            //支付参数
            var payReq = PayReq()
            payReq.appId = APP_ID
            // Each key must be present and hold a String; a missing key yields null and the cast
            // throws.
            payReq.partnerId = call.argument<String>("partnerid") as String   // 商户id
            payReq.prepayId = call.argument<String>("prepayid") as String     // 预付单号
            payReq.packageValue = call.argument<String>("package") as String   // 商家数据包
            payReq.nonceStr = call.argument<String>("noncestr") as String    // 随机字符串
            // The Int is turned into its decimal text, so 12345 becomes "12345".
            payReq.timeStamp = timestamp.toString()                    // 时间戳
            payReq.sign = call.argument<String>("sign") as String              // 签名串

            //调起微信
            api.sendReq(payReq)

            // True means only that the request was handed to WeChat; the payment result comes
            // later as a "payment" call.
            result.success(true)
        }
        else{
            result.notImplemented()
        }
    }


}
