/*
 * Logs a message under a tag; DebugLogger implements it.
 */
package app.logging

interface Logger {
    fun log(tag: String, message: String)
}
