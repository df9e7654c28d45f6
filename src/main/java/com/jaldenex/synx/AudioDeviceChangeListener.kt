/*
 * Forwards Android audio device additions and removals to Dart as events on a Flutter event
 * channel. The constructor installs a stream handler that stores a sink when Dart starts listening
 * and clears it on cancel. Each device callback then sends one event map through whatever sink is
 * current. The map carries no device details, so a listener learns what changed only by
 * enumerating devices again.
 */
package com.jaldenex.synx

import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import com.cloudwebrtc.webrtc.utils.AnyThreadSink
import com.cloudwebrtc.webrtc.utils.ConstraintsMap
import io.flutter.Log
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel

internal class AudioDeviceChangeListener(flutterEngine: FlutterEngine): AudioDeviceCallback() {
    private var channel: EventChannel = EventChannel(flutterEngine.dartExecutor.binaryMessenger, "synx.synxconnect.com/audiomanager/onDeviceChange")
    /**
     * Null until Dart subscribes and again after it cancels; the safe call in sendDeviceChange
     * drops any events raised meanwhile.
     */
    private var eventSink: EventChannel.EventSink? = null

    init {
        channel.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
                setEventSink(AnyThreadSink(events))
            }

            override fun onCancel(arguments: Any?) {
                setEventSink(null)
            }
        })
    }

    private fun sendDeviceChange() {
        val data: ConstraintsMap = ConstraintsMap()
        data.putString("event", "onDeviceChange")
        eventSink?.success(data.toMap())
    }

    fun setEventSink(sink: EventChannel.EventSink?) {
        eventSink = sink
    }

    override fun onAudioDevicesAdded(addedDevices: Array<AudioDeviceInfo>) {
        Log.d("AudioDeviceUpdateListener", "onAudioDevicesAdded(): New devices detected");
        sendDeviceChange()
    }

    override fun onAudioDevicesRemoved(removedDevices: Array<AudioDeviceInfo>) {
        Log.d("AudioDeviceUpdateListener", "onAudioDevicesAdded(): devices removed");
        sendDeviceChange()
    }
}
