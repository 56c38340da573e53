/*
 * A full-size overlay that starts hidden. showTip shows a single text view, either centred or
 * pinned to the top-left and pushed down so that it sits under the anchor. The anchor offset is
 * measured in a post, so both views are laid out first. A click anywhere on the overlay hides it
 * and runs the callback.
 */
package com.milevio.app.presentation.customview.tipsview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.milevio.R

/**
 * An overlay that shows one tip, below its anchor view or in its centre. A tap closes it.
 */
class TipsLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val tipTextView = TextView(context).apply {
        setBackgroundResource(R.color.colorTipBackground)
        setTextColor(context.getColor(R.color.colorTipText))
        val padding = resources.getDimensionPixelSize(R.dimen.tip_padding)
        setPadding(padding, padding, padding, padding)
    }

    init {
        addView(tipTextView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        setBackgroundResource(R.color.colorTipOverlay)
        visibility = View.GONE
    }

    val tipText: CharSequence get() = tipTextView.text

    fun showTip(text: CharSequence, anchor: View?, onClosed: () -> Unit = {}) {
        tipTextView.text = text
        // Reuses the existing FrameLayout params and changes only the gravity.
        tipTextView.layoutParams = (tipTextView.layoutParams as LayoutParams).apply { gravity = if (anchor == null) Gravity.CENTER else Gravity.TOP or Gravity.START }
        visibility = View.VISIBLE
        // Raises the overlay above its siblings so that it covers them.
        bringToFront()
        post {
            val anchorLocation = IntArray(2)
            val ownLocation = IntArray(2)
            anchor?.getLocationInWindow(anchorLocation)
            getLocationInWindow(ownLocation)
            // Example: an anchor top at 300, an overlay top at 80 and an anchor height of 48 give
            // a translation of 268.
            tipTextView.translationY = if (anchor == null) 0f else (anchorLocation[1] - ownLocation[1] + anchor.height).toFloat()
        }
        // Each call replaces the previous listener, so only the latest onClosed runs.
        setOnClickListener {
            visibility = View.GONE
            onClosed()
        }
    }
}
