/*
 * Wraps a value so that getContentIfNotHandled returns it on the first call and null on every
 * later call.
 */
package ui.base

open class Event<out T>(private val content: T) {
    private var handled: Boolean = false

    fun getContentIfNotHandled(): T? {
        return if (handled) null else {
            handled = true
            content
        }
    }
}
