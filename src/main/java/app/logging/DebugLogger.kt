/*
 * Writes debug messages to Logcat under an "AS/"-prefixed tag, only when enabled.
 */
package app.logging

import android.util.Log

class DebugLogger(val enabled: Boolean) : Logger {
    private fun prefixTag(tag: String) = "AS/$tag"

    override fun log(tag: String, message: String) {
        if (enabled) Log.d(prefixTag(tag), message)
    }
}
