package ranges

/**
 * For a tie, the max and min helpers return the first argument.
 */
fun maxInt(a: Int, b: Int): Int {
    return if (a >= b) a else b
}

fun maxLong(a: Long, b: Long): Long {
    return if (a >= b) a else b
}

fun minInt(a: Int, b: Int): Int {
    return if (a <= b) a else b
}

fun minLong(a: Long, b: Long): Long {
    return if (a <= b) a else b
}

fun coerceIn(value: Int, minimumValue: Int, maximumValue: Int): Int {
    // An inverted range has no value to clamp to, so it throws instead of picking a bound; a valid
    // call such as coerceIn(5, 0, 3) gives 3.
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (value < minimumValue) return minimumValue
    if (value > maximumValue) return maximumValue
    return value
}

public infix fun Int.downTo(to: Int): IntProgression {
    return IntProgression.fromClosedRange(this, to, -1)
}

infix fun Int.until(to: Int): IntRange {
    // At Int.MIN_VALUE, to - 1 would wrap around, so that case returns EMPTY; otherwise 0 until 3
    // gives 0..2.
    return if (to <= Int.MIN_VALUE) IntRange.EMPTY else IntRange(this, to - 1)
}
