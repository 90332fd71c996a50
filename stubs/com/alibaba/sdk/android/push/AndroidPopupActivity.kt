// Stand-in for Aliyun's push SDK (served by no registry here): the activity that an opened
// notification starts, with its title, summary and other extras in the Intent.
package com.alibaba.sdk.android.push

import android.app.Activity
import android.os.Bundle

abstract class AndroidPopupActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras ?: Bundle()
        val extMap = HashMap<String, String>()
        for (key in extras.keySet()) if (key != TITLE && key != SUMMARY) extMap[key] = "${extras.getString(key)}"
        onSysNoticeOpened(extras.getString(TITLE, ""), extras.getString(SUMMARY, ""), extMap)
    }

    abstract fun onSysNoticeOpened(title: String, summary: String, extMap: MutableMap<String, String>)

    companion object {
        const val TITLE = "title"
        const val SUMMARY = "summary"
    }
}
