/*
 * Wraps ScrollView with a flag that, when cleared, stops it from consuming or intercepting
 * touches, so the content stays put while child views still get their events.
 */
package com.milevio.app.presentation.customview.lockablescrollview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

/** A ScrollView whose scrolling can be switched off. */
class LockableScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {
    private var scrollable = true

    fun setScrollingEnabled(enabled: Boolean) {
        scrollable = enabled
    }

    fun isScrollingEnabled() = scrollable

    /**
     * The && short-circuits, so while locked the superclass never sees the event and no scroll can
     * start.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean = scrollable && super.onTouchEvent(ev)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = scrollable && super.onInterceptTouchEvent(ev)
}
