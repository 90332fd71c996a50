/*
 * Receives WeChat's callback intents, whether the activity is newly created or reused, and passes
 * each one to IWXAPI.handleIntent. For pay responses, onResp maps the error code to "OK", "CANCEL"
 * or "FAIL", sends it over AdbuyWeixinPlugin's channel as "payment", and then finishes.
 */
package com.pelletro.adbuy.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.pelletro.adbuy.adbuy_weixin.AdbuyWeixinPlugin
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private val APP_ID = "YOUR_WECHAT_APP_ID"   //APPID

    private lateinit var api: IWXAPI  //微信api

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e("微信支付", "进入 onCreate")
        api = WXAPIFactory.createWXAPI(this, APP_ID, false)
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.e("微信支付", "进入 onNewIntent")
        // Updates the stored intent so later getIntent calls see the newest callback.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {

    }


    override fun onResp(resp: BaseResp) { //微信返回支付状态回调
        Log.e("微信支付", "进入微信回调")
        // Responses of any other type are ignored and the activity stays open.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX){  //微信支付类型
            Log.d("微信支付", "微信支付完成, errCode=" + resp.errCode)
            var result = ""
            if (resp.errCode == BaseResp.ErrCode.ERR_OK){ //微信支付成功回调
                result = "OK"
            }else if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){  //取消支付
                result = "CANCEL"
            }else{
                // Every other code, such as a communication error or denied auth, becomes "FAIL".
                result = "FAIL" //微信支付失败回调
            }
            // Needs AdbuyWeixinPlugin.setMethodChannel to have run in this process; no reply is
            // expected from Flutter.
            AdbuyWeixinPlugin.methodChannel.invokeMethod("payment",result)//回调支付状态给flutter
            finish()  //销毁当前Activity
        }
    }
}
