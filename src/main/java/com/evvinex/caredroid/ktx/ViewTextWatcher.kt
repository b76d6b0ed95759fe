/*
 * Adapts Android's TextWatcher to three lambdas that each also receive the watched EditText; any
 * lambda left out defaults to a no-op.
 */
package com.evvinex.caredroid.ktx

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class ViewTextWatcher(val editText: EditText,
                      val afterTextChanged: (editText: EditText, editable: Editable) -> Unit = {_,_->},
                      val beforeTextChanged: (editText: EditText, charSequence: CharSequence,
                                                                ignore1: Int, ignore2: Int, ignore3: Int) -> Unit = {_,_,_,_,_->},
                      val onTextChanged: (editText: EditText ,charSequence: CharSequence, ignore1: Int, ignore2: Int, ignore3: Int) -> Unit = {_,_,_,_,_->}
) : TextWatcher {
    override fun afterTextChanged(s: Editable) = afterTextChanged.invoke(editText, s)
    // The three ints pass through in platform order, here start, count, after.
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int)
            = beforeTextChanged.invoke(editText, s, start, count, after)
    // Here the order is start, before, count, as TextWatcher.onTextChanged defines it.
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int)
            = onTextChanged.invoke(editText, s, start, before, count)
}
