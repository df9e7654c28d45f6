/*
 * Drives MainActivity as Dart would, using only the engine's in-process messenger and the two
 * channel names. The messenger runs the handler on the calling thread, so call captures any reply
 * given during the handler before it returns. listen hands the channel a sink that appends every
 * event to events, and cancel ends the stream. The companion launches the activity and builds the
 * AudioDeviceInfo objects that the tests feed to Robolectric's shadow AudioManager.
 */
package com.jaldenex.synx

import android.media.AudioDeviceInfo
import android.media.AudioSystem
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.util.ReflectionHelpers

/**
 * Plays the Dart side: reaches MainActivity only through its channels, by their names, on the
 * stand-in messenger.
 */
class DartSide(activity: MainActivity) {
    private val messenger = activity.flutterEngine.dartExecutor.binaryMessenger
    val events = ArrayList<Any?>()

    /**
     * A handler that replies neither way during the call leaves the result null.
     */
    fun call(method: String, arguments: Map<String, Any?>? = null): Any? {
        var reply: Any? = null
        messenger.invokeMethod(METHODS, method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) {
                reply = result
            }

            override fun notImplemented() {
                reply = NotImplemented
            }
        })
        return reply
    }

    fun listen() {
        messenger.listen(EVENTS, null, object : EventChannel.EventSink {
            override fun success(event: Any?) {
                events.add(event)
            }
        })
    }

    fun cancel() = messenger.cancel(EVENTS, null)

    /**
     * Marks a notImplemented reply, so it differs from a success whose result is null.
     */
    object NotImplemented

    companion object {
        /**
         * These must equal the names MainActivity registers its channels under, or calls answer
         * NotImplemented and listen does nothing.
         */
        const val METHODS = "synx.synxconnect.com/AudioManager"
        const val EVENTS = "synx.synxconnect.com/audiomanager/onDeviceChange"

        /** Launches MainActivity as Android does and talks to it from the Dart side. */
        fun launch() = DartSide(Robolectric.buildActivity(MainActivity::class.java).setup().get())

        /** AudioDeviceInfoBuilder leaves the address blank; a given address is set on the device's port. */
        fun device(type: Int, address: String = ""): AudioDeviceInfo = AudioDeviceInfoBuilder.newBuilder().setType(type).build().also {
            if (address.isNotEmpty()) ReflectionHelpers.setField(ReflectionHelpers.getField<Any>(it, "mPort"), "mAddress", address)
        }

        /** AudioDeviceInfoBuilder maps types as outputs only, so the mic's port gets the input type here. */
        fun builtinMic(): AudioDeviceInfo = device(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE).also {
            ReflectionHelpers.setField(ReflectionHelpers.getField<Any>(it, "mPort"), "mType", AudioSystem.DEVICE_IN_BUILTIN_MIC)
        }
    }
}
