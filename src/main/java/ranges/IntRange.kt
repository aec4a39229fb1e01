/*
 * Closed integer range from first to last, iterated in steps of 1 and empty when first exceeds
 * last. Every empty range equals every other and hashes to -1, so IntRange(5, 2) equals EMPTY.
 */
package ranges

class IntRange(
    start: Int,
    endInclusive: Int) : Iterable<Int> {

    val first: Int = start

    val last: Int = endInclusive

    override fun iterator(): IntIterator = IntProgressionIterator(first, last, 1)

    override fun equals(other: Any?): Boolean {
        return other is IntRange && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)
    }

    val endInclusive: Int
        get() = last

    val start: Int
        get() = first

    override fun hashCode(): Int {
        return if (isEmpty()) -1 else (31 * first + last)
    }

    fun isEmpty(): Boolean = first > last

    override fun toString(): String = "${first}..${last}"

    companion object {
        val EMPTY: IntRange = IntRange(1, 0)
    }
}
