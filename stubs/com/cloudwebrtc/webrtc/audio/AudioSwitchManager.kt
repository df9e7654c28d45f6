// Part of the small replacement for the flutter_webrtc plugin: routes audio with Android's
// AudioManager.
package com.cloudwebrtc.webrtc.audio

import android.content.Context
import android.media.AudioManager

class AudioSwitchManager(context: Context) {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * The speaker turns the speakerphone on; bluetooth turns bluetooth SCO on; every other kind
     * turns both off, so audio goes to the earpiece or the wired headset that is plugged in.
     */
    @Suppress("DEPRECATION")
    fun selectAudioOutput(kind: AudioDeviceKind) {
        audioManager.isSpeakerphoneOn = kind == AudioDeviceKind.SPEAKER
        if (kind == AudioDeviceKind.BLUETOOTH) audioManager.startBluetoothSco() else audioManager.stopBluetoothSco()
        audioManager.isBluetoothScoOn = kind == AudioDeviceKind.BLUETOOTH
    }

    companion object {
        /** Set when the plugin is attached to the engine. */
        lateinit var instance: AudioSwitchManager
    }
}
