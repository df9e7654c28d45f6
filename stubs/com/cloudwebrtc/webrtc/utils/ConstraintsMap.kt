// Part of the small replacement for the flutter_webrtc plugin: a map that a channel codec can carry.
package com.cloudwebrtc.webrtc.utils

class ConstraintsMap {
    private val map = HashMap<String, Any?>()

    fun putString(key: String, value: String?) {
        map[key] = value
    }

    fun toMap(): Map<String, Any?> = map
}
