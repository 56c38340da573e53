/*
 * Stand-in for the androidx.databinding runtime, which is not served as a plain library: inflates
 * a layout and wraps it in the binding class that the binding compiler would generate for it
 * (com.milevio.databinding), or in a plain ViewDataBinding.
 */
package androidx.databinding

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.milevio.R
import com.milevio.databinding.FragmentLessonsBinding
import com.milevio.databinding.FragmentStatisticsBinding

open class ViewDataBinding(val root: View)

object DataBindingUtil {
    @Suppress("UNCHECKED_CAST")
    fun <T : ViewDataBinding> inflate(inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?, attachToParent: Boolean): T =
        bind(layoutId, inflater.inflate(layoutId, parent, attachToParent)) as T

    @Suppress("UNCHECKED_CAST")
    fun <T : ViewDataBinding> setContentView(activity: Activity, layoutId: Int): T {
        activity.setContentView(layoutId)
        return bind(layoutId, activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)) as T
    }

    private fun bind(layoutId: Int, root: View): ViewDataBinding = when (layoutId) {
        R.layout.fragment_lessons -> FragmentLessonsBinding(root)
        R.layout.fragment_statistics -> FragmentStatisticsBinding(root)
        else -> ViewDataBinding(root)
    }
}
