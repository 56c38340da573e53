/*
 * Stand-ins for what the data-binding compiler (not served) would generate from
 * fragment_lessons.xml and fragment_statistics.xml: the root and the views that the fragments use.
 */
package com.milevio.databinding

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.milevio.R
import com.milevio.app.presentation.customview.lockablescrollview.LockableScrollView
import com.milevio.app.presentation.customview.tipsview.TipsLayout

/**
 * Only the ids listed here get fields, whereas a generated binding has one field for every view
 * with an id in its layout; FragmentLessonsBinding has none.
 */
class FragmentLessonsBinding(root: View) : ViewDataBinding(root)

class FragmentStatisticsBinding(root: View) : ViewDataBinding(root) {
    val notConnectedContainerView: LinearLayout = root.findViewById(R.id.notConnectedContainerView)
    val signupButton: Button = root.findViewById(R.id.signupButton)
    val loginContainerView: LinearLayout = root.findViewById(R.id.loginContainerView)
    val circlesViewHolder: View = root.findViewById(R.id.circlesViewHolder)
    val brainViewHolder: View = root.findViewById(R.id.brainViewHolder)
    val statisticsTipsView: TipsLayout = root.findViewById(R.id.statisticsTipsView)
    val statsScrollViewContainer: LockableScrollView = root.findViewById(R.id.statsScrollViewContainer)
    val statisticsHeaderShadowView: LinearLayout = root.findViewById(R.id.statisticsHeaderShadowView)
    val statisticsFooterShadowView: LinearLayout = root.findViewById(R.id.statisticsFooterShadowView)
    val levelValueTextView: TextView = root.findViewById(R.id.levelValueTextView)
    val totalPointsValueTextView: TextView = root.findViewById(R.id.totalPointsValueTextView)
    val horizontalStatsHeaderProgressBar: ProgressBar = root.findViewById(R.id.horizontalStatsHeaderProgressBar)
    val dayValueGreenCircleTextView: TextView = root.findViewById(R.id.dayValueGreenCircleTextView)
}
