/*
 * Adds one new FlutterWebRTCPlugin to the given engine's plugin registry on each call, and the
 * registry attaches it.
 */
package io.flutter.plugins

import com.cloudwebrtc.webrtc.FlutterWebRTCPlugin
import io.flutter.embedding.engine.FlutterEngine

/**
 * Registers the app's Flutter plugins with the engine. Flutter generates this file from the app's
 * plugins; the app uses one, flutter_webrtc, whose attach sets AudioSwitchManager.instance.
 */
object GeneratedPluginRegistrant {
    /**
     * Lets Java callers call registerWith as a static method.
     */
    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(FlutterWebRTCPlugin())
    }
}
