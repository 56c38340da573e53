/*
 * Flattens the categories into one row list: each header is followed by its units when it is
 * expanded or search mode is on. The list is rebuilt after every state change, and each rebuild
 * calls notifyDataSetChanged, so every row rebinds. Expansion lives in a Boolean array indexed
 * like the categories; it is seeded from each category's isExpanded and carried over by index when
 * the categories are replaced. The view type is the layout id, which also selects the holder
 * class.
 */
package com.milevio.shared.presentation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.milevio.R
import com.milevio.app.data.db.ResourceDatabase
import com.milevio.app.data.repository.MondlyDataRepository
import com.milevio.app.presentation.activity.CategoryPickerActivity
import com.milevio.app.presentation.activity.MainActivity
import com.milevio.app.presentation.customview.mapview.pinview.circletorect.TransitionImageView
import com.milevio.core.ui.util.DrawableResolver
import com.milevio.shared.presentation.model.LearningUnit
import com.milevio.shared.presentation.model.LessonCategory

/**
 * The lessons list: a header row per category and, under an expanded one (or every one in search
 * mode), a row per displayed learning unit. A header tap expands or collapses it when the list is
 * expandable; a tap on its image opens the category picker.
 */
class LessonsExpandableAdapter(
    private val activity: MainActivity,
    private val context: Context,
    private var categories: List<LessonCategory>,
    dataRepository: MondlyDataRepository,
    resourceDatabase: ResourceDatabase,
    private val expandable: Boolean,
    private var searchMode: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Index i is true when categories[i] shows its units.
     */
    var expandedPositions: BooleanArray? = BooleanArray(categories.size) { categories[it].isExpanded }
        private set
    /**
     * Compared with each unit's id followed by its type's string form, to pick the row labelled as
     * the lesson to start.
     */
    private var firstLessonKey = "-1"
    /**
     * A mixed list of LessonCategory headers and LearningUnit rows, in display order.
     */
    private var rows: List<Any> = emptyList()

    init {
        buildRows()
    }

    private class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: TransitionImageView = view.findViewById(R.id.categoryImageView)
        val titleTextView: TextView = view.findViewById(R.id.categoryTitleTextView)
        val progressTextView: TextView = view.findViewById(R.id.categoryProgressTextView)
        val lockImageView: ImageView = view.findViewById(R.id.categoryLockImageView)
    }

    private class UnitViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleTextView: TextView = view.findViewById(R.id.learningUnitTitleTextView)
        val stateTextView: TextView = view.findViewById(R.id.learningUnitStateTextView)
    }

    fun updateCategories(categories: List<LessonCategory>, firstLessonKey: String) {
        this.categories = categories
        // Keeps expansion by index, not by category: old [true, false] with three new categories
        // gives [true, false, false].
        expandedPositions = BooleanArray(categories.size) { expandedPositions?.getOrNull(it) ?: false }
        this.firstLessonKey = firstLessonKey
        buildRows()
    }

    fun updateFirstLessonKey(firstLessonKey: String) {
        this.firstLessonKey = firstLessonKey
        buildRows()
    }

    fun updateSearchMode(searchMode: Boolean) {
        this.searchMode = searchMode
        buildRows()
    }

    fun expandPositions(positions: BooleanArray) {
        // Entries past the end of positions count as collapsed, and extra entries are dropped.
        expandedPositions = BooleanArray(categories.size) { positions.getOrNull(it) ?: false }
        buildRows()
    }

    private fun buildRows() {
        // Example: category A expanded with 2 units and category B collapsed give the rows A, u1,
        // u2, B.
        rows = categories.flatMapIndexed { index, category ->
            listOf(category) + if (searchMode || expandedPositions?.getOrNull(index) == true) category.displayedLearningUnits else emptyList()
        }
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    /**
     * Using the layout id as the view type lets onCreateViewHolder inflate it directly.
     */
    override fun getItemViewType(position: Int) = if (rows[position] is LessonCategory) R.layout.item_lesson_category else R.layout.item_learning_unit

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(activity).inflate(viewType, parent, false)
        // Every view type other than the header gets a UnitViewHolder.
        return if (viewType == R.layout.item_lesson_category) CategoryViewHolder(view) else UnitViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        // Both the holder and the row types are checked, so a mismatched pair binds nothing.
        if (holder is CategoryViewHolder && row is LessonCategory) {
            holder.titleTextView.text = row.title
            holder.progressTextView.text = context.getString(R.string.LESSONS_PROGRESS, row.completedCount, row.unitsCount)
            holder.lockImageView.visibility = if (row.isLocked) View.VISIBLE else View.GONE
            holder.imageView.setBackgroundColor(row.backgroundColor)
            holder.imageView.setImageResource(DrawableResolver.getDrawableIdByName(row.imageName, context.resources))
            // The image has its own click listener, so a tap on it opens the picker without
            // toggling expansion.
            holder.imageView.setOnClickListener {
                CategoryPickerActivity.preloadCategoryDataAndStartCategoryPickerActivity(activity, holder.imageView, row.id, row.type.id)
            }
            holder.itemView.setOnClickListener {
                // Finds the header by equality in the current list, because row positions shift as
                // units are inserted.
                val index = categories.indexOf(row)
                // Outside expandable mode, or while searching (when every category is already
                // open), a header tap does nothing.
                if (expandable && !searchMode) expandedPositions?.let {
                    it[index] = !it[index]
                    buildRows()
                }
            }
        } else if (holder is UnitViewHolder && row is LearningUnit) {
            holder.titleTextView.text = row.title
            // The start label takes priority over the finished label. Example: id 12 with a type
            // that prints as LESSON matches the key "12LESSON".
            holder.stateTextView.text = when {
                "${row.id}${row.type}" == firstLessonKey -> context.getString(R.string.LESSONS_START)
                // A unit counts as finished when either its regular count or its conversation
                // count is above zero.
                row.finishedCount > 0 || row.conversationFinishedCount > 0 -> context.getString(R.string.LESSONS_FINISHED)
                else -> ""
            }
        }
    }
}
