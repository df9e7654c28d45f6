// Stand-in for Flutter's method call: a method name and its arguments, as the Dart side sent them.
package io.flutter.plugin.common

/**
 * argument gives null for non-map arguments; Flutter's throws.
 */
class MethodCall(val method: String, val arguments: Any?) {
    /** The value under key when the arguments are a map, else null. */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}
