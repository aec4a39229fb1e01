/*
 * Iterates from first toward finalElement in steps of step, and requires finalElement to be
 * reachable from first in whole steps. It stops on equality rather than by comparison, so a
 * progression ending at Int.MAX_VALUE ends without overflowing.
 */
package ranges

import java.util.NoSuchElementException

class IntProgressionIterator(first: Int, private val finalElement: Int, private val step: Int) : IntIterator() {
    private var hasNextElement = if (step > 0) first <= finalElement else first >= finalElement
    /**
     * For an empty progression, next is set to finalElement, so nextInt takes the equality branch
     * and throws.
     */
    private var next = if (hasNextElement) first else finalElement

    override fun hasNext(): Boolean = hasNextElement

    override fun nextInt(): Int {
        val value = next
        if (value == finalElement) {
            if (!hasNextElement) throw NoSuchElementException()
            hasNextElement = false
        }
        else {
            next += step
        }
        return value
    }
}
