/*
 * Binds a fixed list of units and keeps a single expanded position. A tap toggles expansion
 * through expand, which notifies only the rows that changed. Words for the expanded row come from
 * the resource database at bind time, in the repository's target language. Taps are ignored while
 * LearningUnitSession is active. selectPending restores an expansion and a scroll position on the
 * enclosing ScrollView.
 */
package com.milevio.core.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.milevio.R
import com.milevio.app.data.repository.MondlyDataRepository
import com.milevio.shared.presentation.model.LearningUnit

/**
 * The learning units of the category picker: title and finished state. A tapped row expands to
 * show the unit's words in the target language; one row is expanded at a time.
 */
class LearningUnitAdapter(
    private val activity: Activity,
    private val scrollView: ScrollView,
    private val repository: MondlyDataRepository,
    categoryId: Int,
    categoryIndex: Int,
    private val learningUnits: List<LearningUnit>
) : RecyclerView.Adapter<LearningUnitAdapter.ViewHolder>() {

    /**
     * NO_POSITION means that every row is collapsed.
     */
    var expandedPosition = RecyclerView.NO_POSITION
        private set

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleTextView: TextView = view.findViewById(R.id.learningUnitTitleTextView)
        val stateTextView: TextView = view.findViewById(R.id.learningUnitStateTextView)
        val detailsTextView: TextView = view.findViewById(R.id.learningUnitDetailsTextView)
    }

    override fun getItemCount() = learningUnits.size

    override fun getItemId(position: Int) = learningUnits[position].id.toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_learning_unit, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val unit = learningUnits[position]
        val language = repository.targetLanguage
        holder.titleTextView.text = unit.title
        holder.stateTextView.text = if (unit.finishedCount > 0) activity.getString(R.string.LESSONS_FINISHED) else ""
        // The text is null when the unit or its words are missing, and words that lack the target
        // language code are dropped. Example: three words with two translations yield "a, b".
        holder.detailsTextView.text = repository.resourceDatabase.findUnit(unit.id, unit.type)?.words?.mapNotNull { it[language.code] }?.joinToString(", ")
        holder.detailsTextView.visibility = if (position == expandedPosition) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            // bindingAdapterPosition is read at tap time, because the position from bind time may
            // be stale after other rows change.
            if (!LearningUnitSession.isSessionActive) expand(holder.bindingAdapterPosition)
        }
    }

    /** Expands the row of a selection kept while a unit was played, and scrolls to where the list was. */
    fun selectPending(position: Int, offset: Int, index: Int) {
        if (position != expandedPosition) expand(position)
        // Posted rather than run at once, so the scroll waits for the queued row change.
        scrollView.post { scrollView.scrollTo(0, offset) }
    }

    private fun expand(position: Int) {
        val previous = expandedPosition
        // Tapping the expanded row collapses it: with previous 3 and position 3 the result is
        // NO_POSITION, while position 5 moves the expansion from 3 to 5.
        expandedPosition = if (position == previous) RecyclerView.NO_POSITION else position
        if (previous != RecyclerView.NO_POSITION) notifyItemChanged(previous)
        // Skipped when collapsing, because the same row was already notified above.
        if (position != previous) notifyItemChanged(position)
    }
}
