/*
 * Activity opened when a push notification is tapped. It logs the notice's title, summary and
 * extra map, then starts MainActivity and closes itself, so the tap always lands on the main
 * screen.
 */
package com.pelletro.adbuy

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.alibaba.sdk.android.push.AndroidPopupActivity

class PopupPushActivity : AndroidPopupActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onSysNoticeOpened(title: String, summary: String, extMap: MutableMap<String, String>) {
        Log.d("OnMiPushSysNoticeOpened", "title: $title, content: $summary, extMap: $extMap")
        // TODO 处理打开之后的业务逻辑比如页面跳转，需要注意，当前页是否需要返回当前页，如不需要返回，需要调用finish
        // 目前示例默认跳转应用主页
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }
}
