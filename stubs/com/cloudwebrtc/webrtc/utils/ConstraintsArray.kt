// Part of the small replacement for the flutter_webrtc plugin: a list of maps that a channel codec
// can carry.
package com.cloudwebrtc.webrtc.utils

class ConstraintsArray {
    private val list = ArrayList<Any?>()

    fun pushMap(map: ConstraintsMap) {
        list.add(map.toMap())
    }

    fun toArrayList(): ArrayList<Any?> = list
}
