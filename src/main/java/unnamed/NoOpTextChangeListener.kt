/*
 * A five-argument EditText text-change callback in two variants that both do nothing. Its two
 * shared companion instances, for index 0 and index 1, give separate objects that behave the same.
 */
package unnamed

import android.widget.EditText

class NoOpTextChangeListener(private val index: Int) : (EditText, CharSequence, Int, Int, Int) -> Unit {

    override fun invoke(text: EditText, s: CharSequence, start: Int, count: Int, after: Int) {
        // A listener built with any other index throws NullPointerException on its first call.
        when (index) {
            // Both variants ignore the change.
            0, 1 -> Unit
            else -> throw NullPointerException()
        }
    }

    companion object {
        val firstInstance = NoOpTextChangeListener(0)
        val secondInstance = NoOpTextChangeListener(1)
    }
}
