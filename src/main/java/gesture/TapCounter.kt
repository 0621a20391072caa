package gesture

/**
 * Counts the taps of one sequence and calls onReached when requiredTaps taps follow each other.
 * ViewTouchListener ends a sequence by clearing inSequence when a tap comes too late.
 */
class TapCounter(private val requiredTaps: Int, private val onReached: () -> Unit) {
    @JvmField
    var lastTapTime = 0L

    @JvmField
    var inSequence = false

    private var count = 0

    fun registerTap() {
        count = if (inSequence) count + 1 else 1
        if (count >= requiredTaps) {
            count = 0
            onReached()
        }
    }
}
