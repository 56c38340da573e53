/*
 * Ties focus and the soft keyboard together: releasing Back clears focus, and losing focus by any
 * path hides the keyboard.
 */
package com.milevio.app.presentation.customview.searchview

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * An EditText that gives up its focus when the keyboard is closed with Back, and hides the
 * keyboard whenever it loses focus.
 */
class ClearFocusEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : EditText(context, attrs) {

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Only the key-up clears focus, and returning the superclass result still lets the system
        // close the keyboard.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) clearFocus()
        return super.onKeyPreIme(keyCode, event)
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        // This runs after super, so the focus state is already updated; flag 0 hides the keyboard
        // however it was shown.
        if (!focused) context.getSystemService(InputMethodManager::class.java).hideSoftInputFromWindow(windowToken, 0)
    }
}
