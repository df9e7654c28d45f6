// Stand-in for Flutter's Android embedding: no Dart VM runs here. The activity creates the engine
// and lets the app configure it, as the real one does before the Dart side starts.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterFragmentActivity : Activity() {
    /** The engine whose messenger the Dart side reaches. */
    lateinit var flutterEngine: FlutterEngine
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine(this)
        configureFlutterEngine(flutterEngine)
    }

    /**
     * Empty here; Flutter's version registers the generated plugins by default.
     */
    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}
}
