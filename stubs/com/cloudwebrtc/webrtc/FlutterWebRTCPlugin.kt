// Small replacement for the flutter_webrtc plugin, which no registry here serves: of the plugin
// the app uses only its audio routing, set up on attach.
package com.cloudwebrtc.webrtc

import com.cloudwebrtc.webrtc.audio.AudioSwitchManager
import io.flutter.embedding.engine.plugins.FlutterPlugin

class FlutterWebRTCPlugin : FlutterPlugin {
    /**
     * Unlike the real plugin, it opens no channels.
     */
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        AudioSwitchManager.instance = AudioSwitchManager(binding.applicationContext)
    }
}
