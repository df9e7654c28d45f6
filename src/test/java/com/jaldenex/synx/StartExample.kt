/*
 * Prints one pass through the channel calls with a fixed device setup and asserts nothing, so the
 * printed replies show the behaviour. Inputs are mic 0 and wired headset 1; outputs are earpiece
 * 0, speaker 1 and wired headset 2. It listens before calling, so the USB headset added at the end
 * shows up in events.
 */
package com.jaldenex.synx

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Looper
import com.jaldenex.synx.DartSide.Companion.builtinMic
import com.jaldenex.synx.DartSide.Companion.device
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start: Android launches MainActivity and the Dart side talks to it over its channels. Here
 * Robolectric is the host and this example plays the Dart side, printing each reply. Run it with
 * `mvn -B -q test -Dtest=StartExample`.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun run() {
        val audioManager = RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val devices = shadowOf(audioManager)
        devices.setInputDevices(listOf(builtinMic(), device(AudioDeviceInfo.TYPE_WIRED_HEADSET)))
        devices.setOutputDevices(listOf(device(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE),
            device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER), device(AudioDeviceInfo.TYPE_WIRED_HEADSET)))

        val dart = DartSide.launch()
        dart.listen()
        println("enumerateDevices -> ${dart.call("enumerateDevices")}")
        // Output 1 is the speaker, so speakerphone turns on and the communication device type
        // prints 2, TYPE_BUILTIN_SPEAKER.
        println("selectAudioOutput {deviceId: 1} -> ${dart.call("selectAudioOutput", mapOf("deviceId" to "1"))}")
        println("  speakerphone on: ${audioManager.isSpeakerphoneOn}, communication device type: ${audioManager.communicationDevice?.type}")
        println("getSelectedAudioOutput -> ${dart.call("getSelectedAudioOutput")}")
        // Input 1 is the wired headset, so the communication device becomes the wired-headset
        // output, type 3.
        println("selectAudioInput {deviceId: 1} -> ${dart.call("selectAudioInput", mapOf("deviceId" to "1"))}")
        println("  communication device type: ${audioManager.communicationDevice?.type}")

        devices.addOutputDevice(device(AudioDeviceInfo.TYPE_USB_HEADSET), true)
        // The device-change event reaches events only once the main looper has run.
        shadowOf(Looper.getMainLooper()).idle()
        println("after adding a USB headset, events: ${dart.events}")
    }
}
