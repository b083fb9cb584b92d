// Stand-in for Anko's textChangedListener (see org/jetbrains/anko/Anko.kt): the handlers run on the
// main thread when the text changes.
package org.jetbrains.anko.sdk27.coroutines

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

class TextChangedListener : TextWatcher {
    private var onTextChanged: ((CharSequence?, Int, Int, Int) -> Unit)? = null

    fun onTextChanged(listener: (CharSequence?, Int, Int, Int) -> Unit) {
        onTextChanged = listener
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    /**
     * Runs the handler at once, where Anko launches it as a main-thread coroutine.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        onTextChanged?.invoke(s, start, before, count)
    }

    override fun afterTextChanged(s: Editable?) {}
}

fun TextView.textChangedListener(init: TextChangedListener.() -> Unit) {
    val listener = TextChangedListener()
    listener.init()
    addTextChangedListener(listener)
}
