// Stand-in for Flutter's engine: no Dart VM runs here. It holds the in-process messenger and
// attaches plugins with the application context.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
    val plugins = Plugins(context.applicationContext)

    class DartExecutor {
        val binaryMessenger = BinaryMessenger()
    }

    class Plugins(private val applicationContext: Context) {
        /**
         * Attaches every time; Flutter's registry skips a plugin class already added.
         */
        fun add(plugin: FlutterPlugin) {
            plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(applicationContext))
        }
    }
}
