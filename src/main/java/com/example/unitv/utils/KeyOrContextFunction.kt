/*
 * Implements two unrelated two-argument functions, selected by branch. One is a key handler that
 * moves focus from a search EditText to a RecyclerView. The other is a fold step that writes
 * CoroutineContext elements into an array.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.example.unitv.utils

import android.view.KeyEvent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Ref
import ui.focusFirstRowPreferFirstResult

class KeyOrContextFunction (val branch: Int, val firstCapture: Any?, val secondCapture: Any?) : Function2<Any?, Any?, Any?> {
    override fun invoke(arg1: Any?, arg2: Any?): Any? {
        when (branch) {
            0 -> {
                val keyCode = arg1 as Int
                // A null event, or any action other than down, returns false, so each key press is
                // handled only once.
                val keyEvent = arg2 as KeyEvent?
                if (keyEvent?.action != KeyEvent.ACTION_DOWN) return false

                // Tira o foco da busca e leva para a lista.
                val searchView = firstCapture as EditText
                val recyclerView = secondCapture as RecyclerView
                return when (keyCode) {
                    // Back returns false after moving focus, so the key is reported as not
                    // consumed.
                    KeyEvent.KEYCODE_BACK -> {
                        searchView.clearFocus()
                        recyclerView.focusFirstRowPreferFirstResult()
                        false
                    }
                    // Down and Tab return whatever focusFirstRowPreferFirstResult returns.
                    KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_TAB -> {
                        searchView.clearFocus()
                        recyclerView.focusFirstRowPreferFirstResult()
                    }

                    else -> false
                }
            }
            else -> {
                (firstCapture as Array<CoroutineContext>)[(secondCapture as Ref.IntRef).element++] =
                    arg2 as CoroutineContext.Element
                // The assignment above stores arg2 at the index held in the IntRef and then
                // increments it, so successive calls fill the array in order. The Unit
                // accumulator, arg1, is passed back unchanged.
                return arg1 as Unit
            }
        }
    }
}
