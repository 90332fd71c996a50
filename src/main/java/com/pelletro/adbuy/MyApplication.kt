/*
 * Application class that only runs FlutterApplication's own startup.
 */
package com.pelletro.adbuy

import io.flutter.app.FlutterApplication

class MyApplication : FlutterApplication() {
  override fun onCreate() {
    super.onCreate()
  }
}
