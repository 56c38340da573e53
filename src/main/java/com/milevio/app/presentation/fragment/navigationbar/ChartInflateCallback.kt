/*
 * Attaches the asynchronously inflated chart layout to its parent when inflation ends, and does
 * nothing when no parent was passed.
 */
package com.milevio.app.presentation.fragment.navigationbar

import android.view.View
import android.view.ViewGroup

import androidx.asynclayoutinflater.view.AsyncLayoutInflater

internal object ChartInflateCallback : AsyncLayoutInflater.OnInflateFinishedListener {
    override fun onInflateFinished(view: View, resid: Int, parent: ViewGroup?) {
        parent?.addView(view)
    }
}
