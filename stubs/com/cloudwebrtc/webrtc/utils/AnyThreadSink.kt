// Part of the small replacement for the flutter_webrtc plugin: an event sink that may be called
// from any thread and hands each event to the wrapped sink on the main thread.
package com.cloudwebrtc.webrtc.utils

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.EventChannel

class AnyThreadSink(private val eventSink: EventChannel.EventSink) : EventChannel.EventSink {
    private val handler = Handler(Looper.getMainLooper())

    override fun success(event: Any?) {
        if (Looper.myLooper() == Looper.getMainLooper()) eventSink.success(event) else handler.post { eventSink.success(event) }
    }
}
