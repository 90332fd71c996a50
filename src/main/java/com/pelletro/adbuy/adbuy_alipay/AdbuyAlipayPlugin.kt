/*
 * Bridges the Dart channel to the Alipay SDK: a "startPay" call runs the blocking payV2 on a new
 * thread, and its result map is posted to a main-thread Handler. That Handler reduces the status
 * code to one word and sends it to Dart as a "payment" call. The channel and activity live in the
 * companion, so setMethodChannel and setActivity must run before any "startPay", or the lateinit
 * access throws.
 */
package com.pelletro.adbuy.adbuy_alipay

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.alipay.sdk.app.PayTask
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class AdbuyAlipayPlugin(private val context: Context) : MethodChannel.MethodCallHandler {

    private val SDK_PAY_FLAG = 1

    /**
     * Built without an explicit Looper, so it binds to the thread that constructs the plugin,
     * which is the main thread in configureFlutterEngine. The result is therefore handled there,
     * and invokeMethod is expected to run on the platform thread.
     */
    private val mHandler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    val payResult = PayResult(msg.obj as Map<String, String>)
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    val resultInfo = payResult.result// 同步返回需要验证的信息
                    val resultStatus = payResult.resultStatus
                    // 判断resultStatus 为9000则代表支付成功
                    var result = "FAIL"
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        result = "OK"
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        if (TextUtils.equals(resultStatus, "8000")) {
                            result = "CHAXUN"
                        } else if (TextUtils.equals(resultStatus, "4000")) {
                            // "订单支付失败";
                        } else if (TextUtils.equals(resultStatus, "5000")) {
                            // "重复请求";
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            // 用户中途取消;
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            // 网络连接出错;
                        } else if (TextUtils.equals(resultStatus, "6004")) {
                            // 支付结果不确定（有可能已经支付成功）; "支付结果未知";
                            result = "CHAXUN"
                        } else {
                            // "其他支付错误";
                        }
                    }
                    Log.e("支付宝", "支付结果：" + resultInfo)
                    methodChannel.invokeMethod("payment", result)
                }
            }
        }
    }

    companion object {
        lateinit var methodChannel: MethodChannel
        lateinit var activity: Activity
    }

    @Suppress("UNUSED")
    fun setMethodChannel(channel: MethodChannel) {
        methodChannel = channel
    }

    @Suppress("UNUSED")
    fun setActivity(activity: Activity) {
        Companion.activity = activity
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "startPay") {
            //请求方法  支付宝支付
            val orderString: String = call.arguments as String
            val runnable = Runnable { // 构造PayTask 对象
                val alipay = PayTask(activity)
                // 调用支付接口，获取支付结果
                val resultMap = alipay.payV2(orderString, true)
                Log.e("支付宝支付", resultMap.toString())
                val msg = Message()
                msg.what = SDK_PAY_FLAG
                msg.obj = resultMap
                // sendMessage queues the result map for handleMessage above, moving it from the
                // worker thread to the Handler's thread.
                mHandler.sendMessage(msg)
            }
            // 必须异步调用
            Thread(runnable).start()
            // Replies at once, before the payment finishes, so true means only that the pay task
            // was started; the outcome arrives later through the "payment" callback.
            result.success(true)
        } else {
            result.notImplemented()
        }
    }
}
