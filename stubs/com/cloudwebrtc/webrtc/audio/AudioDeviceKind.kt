// Part of the small replacement for the flutter_webrtc plugin: the outputs that audio routes to.
package com.cloudwebrtc.webrtc.audio

enum class AudioDeviceKind {
    EARPIECE,
    SPEAKER,
    BLUETOOTH,
    WIRED_HEADSET,
}
