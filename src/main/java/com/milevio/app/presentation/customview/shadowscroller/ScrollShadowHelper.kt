/*
 * Attaches one scroll listener per RecyclerView, which toggles two shadow views and scales their
 * bars on every scroll. The listener is kept in a view tag, so attach can replace an earlier one
 * and detach can remove it later; calling attach twice never stacks listeners.
 */
package com.milevio.app.presentation.customview.shadowscroller

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.milevio.R

/**
 * Shows the header shadow once a list has scrolled more than the action bar height, and the
 * navigation bar shadow while more of the list lies below.
 */
object ScrollShadowHelper {

    fun attach(recyclerView: RecyclerView, actionBarHeightDp: Int, headerShadow: View, navigationBarShadow: View, actionBar: View, navigationBar: View) {
        // Converts dp to pixels: 56 dp at density 3 gives 168 px.
        val threshold = actionBarHeightDp * recyclerView.resources.displayMetrics.density
        val listener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val headerVisible = recyclerView.computeVerticalScrollOffset() > threshold
                headerShadow.visibility = if (headerVisible) View.VISIBLE else View.GONE
                ShadowScrollerUtils.applyShadowScale(actionBar, if (headerVisible) 1.01f else 1.0f)
                // Direction 1 asks whether the list can still scroll down.
                val moreBelow = recyclerView.canScrollVertically(1)
                navigationBarShadow.visibility = if (moreBelow) View.VISIBLE else View.GONE
                ShadowScrollerUtils.applyShadowScale(navigationBar, if (moreBelow) 1.01f else 1.0f)
            }
        }
        // Removes any listener that an earlier attach left before storing the new one.
        detach(recyclerView)
        recyclerView.setTag(R.id.expandableLessonsRecyclerView, listener)
        recyclerView.addOnScrollListener(listener)
    }

    fun detach(recyclerView: RecyclerView?) {
        // Returns quietly for a null view or a missing tag.
        val listener = recyclerView?.getTag(R.id.expandableLessonsRecyclerView) as? RecyclerView.OnScrollListener ?: return
        recyclerView.removeOnScrollListener(listener)
        recyclerView.setTag(R.id.expandableLessonsRecyclerView, null)
    }
}
