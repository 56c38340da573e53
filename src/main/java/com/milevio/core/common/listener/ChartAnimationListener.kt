/*
 * Callback for when a chart's animation has finished.
 */
package com.milevio.core.common.listener

interface ChartAnimationListener {
    fun onChartAnimationFinished()
}
