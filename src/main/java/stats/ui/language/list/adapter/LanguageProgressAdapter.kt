/*
 * Binds a fixed list of language progress records to plain text views, one per row, and fills each
 * row from a format string resource.
 */
package stats.ui.language.list.adapter

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.milevio.R
import com.milevio.core.util.stats.compute.progress.LanguageProgressCalculator

/** One row per language: its name with the words, phrases and minutes learned. */
class LanguageProgressAdapter(
    private val context: Context,
    private val languagesProgress: ArrayList<LanguageProgressCalculator.LanguageProgress>,
    private val activity: Activity
) : RecyclerView.Adapter<LanguageProgressAdapter.ViewHolder>() {

    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun getItemCount() = languagesProgress.size

    /**
     * Rows are built in code, without a layout file, and padded on all sides by the tip_padding
     * dimension.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(TextView(activity).apply {
        val padding = resources.getDimensionPixelSize(R.dimen.tip_padding)
        setPadding(padding, padding, padding, padding)
    })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val progress = languagesProgress[position]
        // The language name is shown in the first locale of the current configuration, so a device
        // set to French shows it in French.
        holder.textView.text = context.getString(
            R.string.STATISTICS_LANGUAGE_ROW,
            progress.language.locale.getDisplayLanguage(context.resources.configuration.locales[0]),
            progress.words, progress.phrases, progress.minutes
        )
    }
}
