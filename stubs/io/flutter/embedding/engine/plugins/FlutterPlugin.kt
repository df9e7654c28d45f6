// Stand-in for Flutter's plugin interface: a plugin is attached with the application context, the
// one part of the binding that the app's plugin uses.
package io.flutter.embedding.engine.plugins

import android.content.Context

/**
 * Lacks Flutter's onDetachedFromEngine.
 */
interface FlutterPlugin {
    fun onAttachedToEngine(binding: FlutterPluginBinding)

    class FlutterPluginBinding(val applicationContext: Context)
}
