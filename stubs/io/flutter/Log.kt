// Stand-in for the Flutter engine's io.flutter.Log: no Flutter engine runs here.
package io.flutter

object Log {
    @JvmStatic
    fun d(tag: String, message: String) {
        android.util.Log.d(tag, message)
    }
}
