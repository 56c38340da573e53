/*
 * Sets the starting visibility of the search widgets and attaches focus, text and click listeners
 * that forward to the lessons screen callback. The binder keeps no state of its own.
 */
package com.milevio.shared.presentation.view

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.milevio.app.presentation.activity.MainActivity
import com.milevio.app.presentation.customview.searchview.ClearFocusEditText

/**
 * Wires the lessons search field: focus loads the search data, every change searches, and Cancel
 * empties the field and clears its focus.
 */
object SearchViewBinder {
    fun bind(parentActivity: MainActivity, callback: LessonsScreenCallback, searchEditText: ClearFocusEditText, cancelBtn: TextView, progress: ProgressBar) {
        cancelBtn.visibility = View.GONE
        // INVISIBLE, unlike GONE, keeps the progress bar's space in the layout.
        progress.visibility = View.INVISIBLE
        searchEditText.setOnFocusChangeListener { _, hasFocus ->
            cancelBtn.visibility = if (hasFocus) View.VISIBLE else View.GONE
            // Search data is requested every time the field gains focus, not only the first time.
            if (hasFocus) callback.loadSearchData(parentActivity)
        }
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                callback.onSearchWordEntered(parentActivity, s.toString())
            }
        })
        cancelBtn.setOnClickListener {
            // Clearing the text first fires the watcher with an empty word. Clearing focus next
            // hides Cancel through the focus listener.
            searchEditText.setText("")
            searchEditText.clearFocus()
        }
    }
}
