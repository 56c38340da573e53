/*
 * Shows the lessons screen of MainActivity: an expandable list of lesson categories with a search
 * field, loading spinners, scroll shadows and coach mark tips. On view creation the categories are
 * taken from LessonsRepositoryHolder or loaded on the IO dispatcher, and then setupViews builds
 * the RecyclerView adapter and binds the search UI through SearchViewBinder, which receives this
 * fragment as its LessonsScreenCallback. Search text resources are loaded lazily, at most one load
 * at a time, and matching units are shown in a fresh adapter over filtered copies of the
 * categories; an empty query restores the full list. Expanded categories and scroll position live
 * in a LessonsScrollState that is read from the activity's data repository, restored once after
 * layout and saved again on pause. Coroutines run in a MainScope whose children are cancelled when
 * the view is destroyed.
 */
package com.milevio.app.presentation.fragment.navigationbar

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.milevio.R
import com.milevio.app.data.migration.SharedPrefsMigration
import com.milevio.app.data.model.memory.LessonsScrollState
import com.milevio.app.data.utils.removeDiacritics
import com.milevio.app.presentation.activity.MainActivity
import com.milevio.app.presentation.customview.searchview.ClearFocusEditText
import com.milevio.app.presentation.customview.shadowscroller.ScrollShadowHelper
import com.milevio.app.presentation.customview.tipsview.TipsLayout
import com.milevio.databinding.FragmentLessonsBinding
import com.milevio.modules.purchases.MondlyInAppPurchasesManager
import com.milevio.shared.data.callback.DataLoadCallback
import com.milevio.shared.data.model.AppScreen
import com.milevio.shared.data.model.LearningUnitType
import com.milevio.shared.presentation.adapter.LessonsExpandableAdapter
import com.milevio.shared.presentation.model.LearningUnit
import com.milevio.shared.presentation.model.LessonCategory
import com.milevio.shared.presentation.model.lessons.category.CategoryKind
import com.milevio.shared.presentation.model.lessons.category.CategoryRepository
import com.milevio.shared.presentation.model.lessons.holder.LessonsRepositoryHolder
import com.milevio.shared.presentation.model.lessons.holder.LessonsSearchHolder
import com.milevio.shared.presentation.utils.display.StatusBarHeight
import com.milevio.shared.presentation.utils.tips.LessonsTipsManager
import com.milevio.shared.presentation.view.LessonsScreenCallback
import com.milevio.shared.presentation.view.SearchViewBinder
import com.milevio.shared.presentation.view.coachmark.CoachMarkManager
import com.github.florent37.viewanimator.ViewAnimator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Lessons fragment displayed in MainActivity
 *
 */
class LessonsFragment : Fragment(), LessonsScreenCallback, CoroutineScope {
    /**
     * True once search text resources have finished loading for the current setup. setupViews and
     * resetSearch clear it, so the next loadSearchData call loads them again, and
     * onSearchWordEntered ignores input while it is false.
     */
    private var isSearchDataLoaded = false
    /**
     * Set while a search resource load is in flight, so repeated loadSearchData calls start only
     * one load. It is cleared in the load callback even when the fragment is no longer added.
     */
    private var isSearchDataLoading = false
    /**
     * Expanded categories and scroll position, read from the activity's data repository in
     * onViewCreated. expandAllCachedListItemsPosAndScrollToCachedPosition applies it, and
     * saveScrollState and the expanded-list migration write it back. It stays null when the host
     * is not a MainActivity, and then every copy and save below is skipped.
     */
    private var scrollState: LessonsScrollState? = null

    /**
     * MainScope runs on the main dispatcher. The fragment implements CoroutineScope through it, so
     * the bare launch calls below start children of this scope.
     */
    private val scope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Only the binding's root is used; every view below is looked up by id with findViewById.
        val binding = DataBindingUtil.inflate<FragmentLessonsBinding>(
            inflater,
            R.layout.fragment_lessons,
            container,
            false
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // keep the content below the status bar
        requireView().findViewById<ConstraintLayout>(R.id.lessonsRootLayout).setPadding(0, StatusBarHeight.get(), 0, 0)
        super.onViewCreated(view, savedInstanceState)
        (activity as? MainActivity)?.let {
            prepareTipsOverlayIfNeeded(it)
            // The action bar title is set only on a fresh creation, not when the fragment is
            // recreated from saved state.
            setLessonsVisible(true, savedInstanceState == null)
            // The full-screen spinner stays up until the one-time reveal in
            // setupLessonsRecyclerViewUiComponent hides it 230 ms after the cached state is
            // restored.
            setLoadingVisibility(true)
            fetchData(it)
            scrollState = it.dataRepository.lessonsScrollState
        }
    }

    override fun onDestroyView() {
        // Work launched for this view stops with it; the scope stays usable for the next view.
        scope.coroutineContext.cancelChildren()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        (activity as? MainActivity)?.let {
            // Leaving the screen clears the search field and the loaded search resources, so a
            // returning user sees the full list.
            resetSearch(it)
            saveScrollState(it)
        }
    }

    /**
     * Captures the adapter's expanded positions and the adapter position of the second attached
     * list child, then stores the state in the repository. When fewer than two children are
     * attached, the method returns before the repository write, so that call persists nothing.
     * When scrollState is null, every copy stays null and nothing is written.
     */
    private fun saveScrollState(parentActivity: MainActivity) {
        val adapter = requireView().findViewById<RecyclerView>(R.id.expandableLessonsRecyclerView).adapter as? LessonsExpandableAdapter
        adapter?.expandedPositions?.let {
            scrollState = scrollState?.copy(expandedPositions = it)
        }
        (requireView().findViewById<RecyclerView>(R.id.expandableLessonsRecyclerView).layoutManager)?.let { layoutManager ->
            val view = layoutManager.getChildAt(1) ?: return
            // Example: if the child at layout index 1 shows adapter position 7, then 7 is saved
            // and later scrolled to the top, so the restored list starts with the row that was
            // second on screen.
            val position = layoutManager.getPosition(view)
            scrollState = scrollState?.copy(scrollPosition = position)
        }
        scrollState?.let { parentActivity.dataRepository.lessonsScrollState = it }
    }

    override fun onResume() {
        super.onResume()
        // A pending refresh rebuilds the full list once and clears the flag. A host that is not a
        // MainActivity returns here, which also skips the daily and header updates.
        if (LessonsTipsManager.shouldRefreshLessonsList()) {

            val parentActivity = activity as? MainActivity ?: return
            resetLessonsList(parentActivity)

            LessonsTipsManager.setShouldRefreshLessonsList(false)
        }

        // The daily category, if present, takes the holder's current daily lessons each time the
        // screen resumes.
        LessonsRepositoryHolder.lessonCategories?.firstOrNull { it: LessonCategory -> it.type == CategoryKind.DAILY }?.let {
            it.updateDailyLessons(LessonsRepositoryHolder.dailyLessons)
        }

        // Recomputes the first unfinished unit, so the header follows progress made on other
        // screens.
        updateAdapterHeader()
        updateLayoutDirection()
    }

    /**
     * Update layout and text direction of the search UI subviews for the mother language
     */
    private fun updateLayoutDirection() {
        // Precondition: the hosting activity must be a MainActivity, or this cast throws.
        val mainActivity = requireActivity() as MainActivity

        val locale = mainActivity.dataRepository.motherLanguage.locale
        val directionality: Int =
            TextUtils.getLayoutDirectionFromLocale(locale)

        // Example: an Arabic mother-language locale yields RTL. The root, search icon, field,
        // right container, spinner and cancel label all flip, and the two text views also switch
        // to RTL text direction.
        val isRTL: Boolean = (directionality == View.LAYOUT_DIRECTION_RTL)
        val direction = if (isRTL) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
        val textDirection = if (isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR

        view?.findViewById<ConstraintLayout>(R.id.lessonsRootLayout)?.apply { layoutDirection = direction }
        view?.findViewById<ImageView>(R.id.searchIconImageView)?.apply { layoutDirection = direction }
        view?.findViewById<ClearFocusEditText>(R.id.searchLessonsEditText)
            ?.apply {
                layoutDirection = direction
                this.textDirection = textDirection
            }
        view?.findViewById<LinearLayout>(R.id.rightSearchContainer)?.apply { layoutDirection = direction }
        view?.findViewById<ProgressBar>(R.id.loadingSearchLessonsSpinner)?.apply { layoutDirection = direction }
        view?.findViewById<TextView>(R.id.searchBtnCancelTextView)
            ?.apply {
                layoutDirection = direction
                this.textDirection = textDirection
            }
    }

    /**
     * Pushes the holder's categories and a recomputed first-unfinished key into the current
     * adapter without replacing it. It requires the holder's categories to be non-null and does
     * nothing if the list has no LessonsExpandableAdapter.
     */
    fun refreshExpandableAdapter() {
        (requireView().findViewById<RecyclerView>(R.id.expandableLessonsRecyclerView).adapter as? LessonsExpandableAdapter)
            ?.apply {
                updateCategories(
                    LessonsRepositoryHolder.lessonCategories!!,
                    getFirstLessonKey(LessonsRepositoryHolder.lessonCategories!!)
                )
            }
    }

    /**
     * Categories are shared through LessonsRepositoryHolder. Once any load has filled it, later
     * views are set up synchronously without using the IO dispatcher.
     */
    private fun fetchData(parentActivity: MainActivity) {
        // if already fetched, just use existing data
        if (!LessonsRepositoryHolder.lessonCategories.isNullOrEmpty()) {
            setupViews(parentActivity)
        } else {
            /**
             * Fetch all lesson categories and save them to the holder
             */
            launch(Dispatchers.Main) {
                // CategoryRepository.categoryModels must already be non-null, or the !! throws
                // here.
                withContext(Dispatchers.IO) {
                    LessonsRepositoryHolder.loadCategories(
                        parentActivity.getLanguageContext(parentActivity.dataRepository.motherLanguage),
                        CategoryRepository.categoryModels!!, parentActivity.dataRepository
                    )
                    //unlock pin data from cached purchases once the lessons list is loaded
                    val mondlyInAppPurchasesManager = MondlyInAppPurchasesManager.getInstance()
                    // Ordered after loadCategories and before setupViews, so the unlock runs with
                    // the holder filled and before the list adapter is built.
                    mondlyInAppPurchasesManager.mondlyPurchasesUnlocker.unlockPinDataFromCachedPurchases()
                }
                // Back on the main dispatcher. If the view was destroyed in the meantime,
                // onDestroyView has already cancelled this job.
                setupViews(parentActivity)
            }
        }
    }

    /**
     * Posting to the more courses button defers the tips until that view has been through a layout
     * pass, since it is passed to CoachMarkManager.showTips as the target view.
     */
    private fun showCoachMarkTips(parentActivity: MainActivity) {
        if (CoachMarkManager.shouldShowTips(parentActivity.dataRepository)) {
            requireView().findViewById<ImageView>(R.id.moreCoursesCircleBtn).post {
                CoachMarkManager.showTips(parentActivity.dataRepository, parentActivity, parentActivity.findViewById<TipsLayout>(R.id.mainActivityCoachMarkTipsTipsLayout), requireView().findViewById<ImageView>(R.id.moreCoursesCircleBtn))
                parentActivity.onCoachMarkTipsShown()
            }
        }
    }

    /**
     * Runs once the categories are in the holder, from either branch of fetchData.
     */
    private fun setupViews(parentActivity: MainActivity) {
        setupMoreCoursesButton(parentActivity)
        setupLessonsRecyclerViewUiComponent(parentActivity)

        val searchEditText: ClearFocusEditText = requireView().findViewById(R.id.searchLessonsEditText)
        val cancelBtn: TextView = requireView().findViewById(R.id.searchBtnCancelTextView)
        val progress: ProgressBar = requireView().findViewById(R.id.loadingSearchLessonsSpinner)
        SearchViewBinder.bind(parentActivity, this, searchEditText, cancelBtn, progress)

        // Any search resources from an earlier setup are treated as stale, so the first search
        // request reloads them.
        isSearchDataLoaded = false
    }

    /**
     * Starts at most one search resource load at a time. When the load completes while text is
     * already in the field, it runs that search, so input typed during loading is still applied.
     * Returns at once if the fragment is not attached.
     */
    override fun loadSearchData(parentActivity: MainActivity) {
        if (!isAdded) return
        if (!isSearchDataLoaded && !isSearchDataLoading) {
            isSearchDataLoading = true
            LessonsSearchHolder.loadSearchTextResources(parentActivity.resourceDatabase, parentActivity.dataRepository, LessonsRepositoryHolder.lessonCategories!!, object : DataLoadCallback {
                override fun onDataLoaded() {
                    isSearchDataLoading = false
                    // The loading flag is cleared before this check, so a load that completes
                    // after detach does not block later loads.
                    if (!isAdded) return

                    isSearchDataLoaded = true
                    val searchEditText: ClearFocusEditText? = view?.findViewById(R.id.searchLessonsEditText)
                    searchEditText?.text?.let {
                        if (it.isNotEmpty()) {
                            // Search data loading complete, proceed with search UI update
                            performSearch(parentActivity, searchEditText.text.toString())
                        }
                    }
                }
            })
        }
    }

    /**
     * Input that arrives before the search resources load is dropped here; the loadSearchData
     * callback replays the field's current text instead.
     */
    override fun onSearchWordEntered(parentActivity: MainActivity, userEnteredSearchWord: String) {
        val list = LessonsRepositoryHolder.lessonCategories
        if (!list.isNullOrEmpty() && isSearchDataLoaded) {
            // Search data loading complete, proceed with search UI update
            performSearch(parentActivity, userEnteredSearchWord)
        }
    }

    /**
     * A non-empty word shows the small spinner and filters the list; an empty word hides the
     * spinner and restores the full unfiltered list.
     */
    fun performSearch(parentActivity: MainActivity, userEnteredSearchWord: String) {
        if (userEnteredSearchWord.isNotEmpty()) {
            //show loading spinner
            requireView().findViewById<ProgressBar>(R.id.loadingSearchLessonsSpinner).apply { visibility = View.VISIBLE }
            searchLessons(parentActivity, userEnteredSearchWord)
        } else {
            //hide loading spinner
            requireView().findViewById<ProgressBar>(R.id.loadingSearchLessonsSpinner).apply { visibility = View.INVISIBLE }
            resetLessonsList(parentActivity)
        }
    }

    /**
     * Replaces the adapter with a new one over all categories, keeps the existing layout manager,
     * and sets the holder's filtered categories to the full list. Does nothing while the holder
     * has no categories.
     */
    fun resetLessonsList(parentActivity: MainActivity) {
        val list = LessonsRepositoryHolder.lessonCategories
        if (list != null) {
            LessonsRepositoryHolder.updateFilteredCategories(list)
            val adapter = LessonsExpandableAdapter(parentActivity, parentActivity.getLanguageContext(parentActivity.dataRepository.motherLanguage), list, parentActivity.dataRepository, parentActivity.resourceDatabase, true, false)
            adapter.updateFirstLessonKey(getFirstLessonKey(list))
            requireView().findViewById<RecyclerView>(R.id.expandableLessonsRecyclerView).apply { this.adapter = adapter }
            // Search mode is switched off only after the new adapter is attached.
            adapter.updateSearchMode(false)
        }
    }

    /**
     * Always clears the loaded flag and the search resources. It rebuilds the list and empties the
     * field only when the field has text, then drops the field's focus. The view lookups are
     * null-tolerant, so the views are left alone when this runs after the view is gone.
     */
    fun resetSearch(parentActivity: MainActivity) {
        isSearchDataLoaded = false
        LessonsSearchHolder.clearSearchTextResources()
        view?.findViewById<ClearFocusEditText>(R.id.searchLessonsEditText)?.text?.let {
            if (it.isNotEmpty()) {
                resetLessonsList(parentActivity)
                view?.findViewById<ClearFocusEditText>(R.id.searchLessonsEditText)?.setText("")
            }
        }
        view?.findViewById<ClearFocusEditText>(R.id.searchLessonsEditText)?.clearFocus()
    }

    /**
     * Clears the search field focus when a touch lands outside the search view
     * @return true if the focus was cleared
     */
    fun clearSearchFocusIfTouchedOutside(ev: MotionEvent): Boolean {
        // Touches are tested against the visible rectangle of the whole search container, so taps
        // on the cancel label or spinner inside it keep focus. Returns false when the touch is
        // inside the container or the field had no focus.
        val rect = Rect()
        requireView().findViewById<ConstraintLayout>(R.id.searchLessonsView).getGlobalVisibleRect(rect)
        if (!rect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
            val searchEditText = view?.findViewById<ClearFocusEditText>(R.id.searchLessonsEditText)
            if (searchEditText?.hasFocus() == true) {
                view?.findViewById<ClearFocusEditText>(R.id.searchLessonsEditText)?.clearFocus()
                return true
            }
        }
        return false
    }

    /**
     * The coach mark check is delayed 300 ms on a Handler bound to the calling thread's looper,
     * which is the main thread since setupViews runs there.
     */
    private fun setupMoreCoursesButton(parentActivity: MainActivity) {
        requireView().findViewById<ImageView>(R.id.moreCoursesCircleBtn).apply {
            setOnClickListener(MoreCoursesClickListener(parentActivity))
        }
        Handler().postDelayed({
            showCoachMarkTips(parentActivity)
        }, 300)
    }

    /**
     * Shows or hides the lessons screen, attaching or detaching
     * the shadows shown on lessons RecyclerView scroll
     */
    fun setLessonsVisible(visible: Boolean, isFirstEntry: Boolean = true) {

        // Nothing happens without a MainActivity host.
        val parentActivity = (activity as? MainActivity) ?: return

        // Action bar height in dp, passed to ScrollShadowHelper together with the two shadow views
        // and the activity's action bar and bottom navigation bar.
        val actionBarHeightDp = 56

        if (visible) {
            MainActivity.setCurrentScreen(AppScreen.LESSON_SCREEN)
            val motherLanguageContext = parentActivity.getLanguageContext(parentActivity.dataRepository.motherLanguage)
            if (isFirstEntry) {
                parentActivity.setActionBarTitle(motherLanguageContext.getString(R.string.TAB_BAR_LESSONS))
            }

            //Handle coach mark tips logic, if needed
            LessonsTipsManager.showTips(motherLanguageContext, requireView().findViewById<ConstraintLayout>(R.id.lessonsRootLayout))

            // Showing the screen attaches the scroll shadows. Hiding it resets the search and
            // detaches them, using a null-tolerant lookup since the view may already be gone.
            ScrollShadowHelper.attach(requireView().findViewById(R.id.expandableLessonsRecyclerView),
                actionBarHeightDp, requireView().findViewById(R.id.lessonsHeaderShadowView), requireView().findViewById(R.id.lessonsNavigationBarShadowView),
                parentActivity.findViewById<ConstraintLayout>(R.id.actionBarView), parentActivity.findViewById<LinearLayout>(R.id.bottomNavigationBar))
        } else {
            resetSearch(parentActivity)
            ScrollShadowHelper.detach(view?.findViewById<RecyclerView>(R.id.expandableLessonsRecyclerView))
        }
    }

    /**
     * Builds the list adapter and a layout manager that performs a one-time restore and fade-in.
     * Does nothing while the holder has no categories.
     */
    private fun setupLessonsRecyclerViewUiComponent(parentActivity: MainActivity) {
        val list = LessonsRepositoryHolder.lessonCategories
        if (list != null) {
            val adapter = LessonsExpandableAdapter(parentActivity, parentActivity.getLanguageContext(parentActivity.dataRepository.motherLanguage), list, parentActivity.dataRepository, parentActivity.resourceDatabase, true, false)
            adapter.updateFirstLessonKey(getFirstLessonKey(list))

            val recView = requireView().findViewById<RecyclerView>(R.id.expandableLessonsRecyclerView)
            // Near-instant item animations: added rows take 30 ms, and changes and removals take
            // none.
            recView.itemAnimator?.apply {
                addDuration = 30L
                changeDuration = 0L
                removeDuration = 0L
            }

            // A local flag captured by the layout manager, so the reveal runs once per call of
            // this method even though layout completes many times.
            var hasLayOutAnimated = false

            recView.apply {

                layoutManager = object : LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {
                    override fun onLayoutCompleted(state: RecyclerView.State?) {
                        super.onLayoutCompleted(state)

                        // Animate only once, when the expanded positions cover the whole lessons list
                        if (adapter.expandedPositions!!.size == (LessonsRepositoryHolder.lessonCategories?.size ?: 0)) {
                            if (!hasLayOutAnimated) {
                                hasLayOutAnimated = true

                                // The restore is posted rather than run inside onLayoutCompleted,
                                // so expanding items and scrolling happen after the layout pass
                                // has finished.
                                requireView().findViewById<RecyclerView>(R.id.expandableLessonsRecyclerView).post {
                                    expandAllCachedListItemsPosAndScrollToCachedPosition(parentActivity)

                                    // Timeline after the posted restore: at 230 ms the full-screen
                                    // spinner hides, and the list fades from transparent to opaque
                                    // over 200 ms, ending at 430 ms.
                                    Handler().postDelayed({
                                        setLoadingVisibility(false)
                                    }, 230)

                                    ViewAnimator.animate(requireView().findViewById<RecyclerView>(R.id.expandableLessonsRecyclerView))
                                        .alpha(0.0f, 1.0f)
                                        .duration(200L)
                                        .startDelay(230L)
                                        .start()
                                }
                            }
                        }
                    }
                }

                this.adapter = adapter
            }
        }
    }

    /**
     * Refreshes the key of the first unfinished unit on the current adapter. Requires non-null
     * holder categories whenever an adapter is attached.
     */
    fun updateAdapterHeader() {
        val adapter = requireView().findViewById<RecyclerView>(R.id.expandableLessonsRecyclerView).adapter as? LessonsExpandableAdapter
        adapter?.let {
            val list = LessonsRepositoryHolder.lessonCategories!!
            it.updateFirstLessonKey(getFirstLessonKey(list))
        }
    }

    /**
     * Switches between VISIBLE and GONE, so the hidden spinner takes no layout space.
     */
    private fun setLoadingVisibility(visible: Boolean) {
        (requireView().findViewById<ProgressBar>(R.id.lessonsLoadingProgressBar)).apply {
            this.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Scans categories and their displayed units in order and returns the key of the first
     * unfinished unit: a lesson or vocabulary unit with finishedCount 0, or a conversation with
     * conversationFinishedCount 0. The key is the unit's id followed by the type's string form.
     * With no such unit, or an empty list, the result is "-1". Example: if the first category has
     * a finished lesson and then an unfinished conversation, that conversation's key is returned
     * without looking further.
     */
    private fun getFirstLessonKey(lessonList: List<LessonCategory>): String {
        lessonList.forEach { category: LessonCategory ->
            category.displayedLearningUnits.firstOrNull { unit ->
                (unit.type == LearningUnitType.LESSON && unit.finishedCount == 0) || (unit.type == LearningUnitType.CONVERSATION && unit.conversationFinishedCount == 0) || (unit.type == LearningUnitType.VOCABULARY && unit.finishedCount == 0)
            }?.let { return "${it.id}${it.type}" }
        }
        return "-1"
    }

    /**
     * Runs only when search resources are loaded; otherwise it returns without changing the list.
     */
    fun searchLessons(parentActivity: MainActivity, userEnteredSearchWord: String) {
        if (!LessonsSearchHolder.searchTextResources.isNullOrEmpty()) {
            val list = ArrayList<LessonCategory>()
            // Matched units of each category are collected into a new LessonCategory copy, so the
            // holder's original categories are not modified.
            for (category in LessonsRepositoryHolder.lessonCategories!!) {
                val learningUnits = ArrayList<LearningUnit>()
                for (learningUnit in category.learningUnits) {
                    // text resources of the search models matching this learning unit; a unit
                    // without one matches nothing
                    val motherTargetTextResources = LessonsSearchHolder.searchTextResources
                        ?.filter { it.learningUnitId == learningUnit.id && it.learningUnitType == learningUnit.type }
                        ?.flatMap { it.motherTargetTextResources } ?: continue
                    for (text in motherTargetTextResources) {
                        // Case-insensitive substring match after both strings pass through
                        // removeDiacritics. The first matching text adds the unit once and stops
                        // the inner loop. Example: "hot" matches "Hotel".
                        if (removeDiacritics(text).contains(removeDiacritics(userEnteredSearchWord), ignoreCase = true)) {
                            learningUnits.add(learningUnit)
                            break
                        }
                    }
                }
                // Categories with no match are left out, so a query matching nothing yields an
                // empty list.
                if (learningUnits.isNotEmpty()) {
                    list.add(
                        LessonCategory(
                            category.title,
                            category.type,
                            category.slug,
                            category.id,
                            category.position,
                            category.imageName,
                            category.isNew,
                            category.isLocked,
                            category.completedCount,
                            category.unitsCount,
                            category.levelIndex,
                            category.progress,
                            category.backgroundColor,
                            learningUnits,
                            category.isExpanded
                        )
                    )
                }
            }
            // The filtered copies go to the holder, and a fresh adapter is attached in search
            // mode, with the first-unfinished key computed over the filtered units only.
            LessonsRepositoryHolder.updateFilteredCategories(list)
            val context = parentActivity.getLanguageContext(parentActivity.dataRepository.motherLanguage)
            val adapter = LessonsExpandableAdapter(parentActivity, context, list, parentActivity.dataRepository, parentActivity.resourceDatabase, true, false)
            adapter.updateFirstLessonKey(getFirstLessonKey(list))
            requireView().findViewById<RecyclerView>(R.id.expandableLessonsRecyclerView).adapter = adapter
            adapter.updateSearchMode(true)
            requireView().findViewById<ProgressBar>(R.id.loadingSearchLessonsSpinner).visibility = View.GONE
        }
    }

    /**
     * On the IO dispatcher, runs the one-time migration of legacy expanded-list keys into
     * scrollState. Then, on the main dispatcher, it applies the expanded positions and the scroll
     * position to the list.
     */
    private fun expandAllCachedListItemsPosAndScrollToCachedPosition(parentActivity: MainActivity) {
        // expand the positions cached by the hybrid expanded list only once,
        // afterwards the migration is marked as finished
        launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                // When keys exist but the holder has no categories, the finished flag stays unset,
                // so the migration is attempted again on a later call.
                if (!parentActivity.dataRepository.isMigrationFromHybridExpandedListFinished) {
                    val expandedLessonKeys = SharedPrefsMigration.migrateFromHybridSharedPrefsExpandedList()
                    if (expandedLessonKeys.isNotEmpty()) {
                        LessonsRepositoryHolder.lessonCategories?.let {
                            if (it.isNotEmpty()) {
                                //expand from cached data
                                val boolList = BooleanArray(LessonsRepositoryHolder.lessonCategories!!.size)
                                // A category is expanded when its id string is among the keys, or
                                // when its slug contains "/" and the slug with every "/" replaced
                                // by "-" is among them. Example: the slug "travel/hotel" is looked
                                // up as "travel-hotel".
                                for (lessonCategoryIndex in LessonsRepositoryHolder.lessonCategories!!.indices) {
                                    //======================================================
                                    // FIRST: check by lesson ID
                                    //======================================================
                                    if (expandedLessonKeys.contains(LessonsRepositoryHolder.lessonCategories!![lessonCategoryIndex].id.toString())) {
                                        //yes, this lesson category should be expanded
                                        boolList[lessonCategoryIndex] = true
                                    }
                                    //======================================================
                                    // SECOND: check by slash-joined key, stored dash-joined
                                    //======================================================
                                    val slug = LessonsRepositoryHolder.lessonCategories!![lessonCategoryIndex].slug
                                    if (slug.contains("/")) {
                                        if (expandedLessonKeys.contains(slug.replace("/", "-"))) {
                                            //yes, this lesson category should be expanded
                                            boolList[lessonCategoryIndex] = true
                                        }
                                    }
                                }
                                // The migrated array replaces any expanded positions in
                                // scrollState and is persisted at once. scrollState must be
                                // non-null here, or the !! on the next line throws.
                                scrollState?.expandedPositions = boolList
                                parentActivity.dataRepository.lessonsScrollState = scrollState!!
                            }
                            // Also set when the holder's list is empty, in which case no array is
                            // written.
                            parentActivity.dataRepository.isMigrationFromHybridExpandedListFinished = true
                        }
                    } else {
                        parentActivity.dataRepository.isMigrationFromHybridExpandedListFinished = true
                    }
                }
            }

            // Stops before touching the list when the holder has no categories.
            if (LessonsRepositoryHolder.lessonCategories == null) return@launch

            scrollState?.apply {
                // An empty saved array becomes one entry per category with only the first category
                // expanded. Example: five categories give true, false, false, false, false.
                if (expandedPositions != null && expandedPositions!!.isEmpty()) {
                    scrollState?.expandedPositions = BooleanArray(LessonsRepositoryHolder.lessonCategories?.size ?: 1)
                    scrollState?.expandedPositions?.set(0, true)
                }
            }
            // Expansion is applied before scrolling, matching the expanded layout in which the
            // position was saved.
            scrollState?.apply {
                if (expandedPositions != null && expandedPositions!!.isNotEmpty()) {
                    (requireView().findViewById<RecyclerView>(R.id.expandableLessonsRecyclerView).adapter as? LessonsExpandableAdapter)?.expandPositions(expandedPositions!!)
                }
            }
            scrollState?.apply {
                // -1 means no saved position. Otherwise the saved adapter position is placed at
                // the top edge with offset 0.
                if (scrollPosition != -1) {
                    (view?.findViewById<RecyclerView>(R.id.expandableLessonsRecyclerView)?.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(scrollPosition, 0)
                }
            }
        }
    }

    /**
     * Uses the same check as showCoachMarkTips but runs before the data loads, so the activity's
     * overlay is prepared before the delayed tips appear.
     */
    private fun prepareTipsOverlayIfNeeded(parentActivity: MainActivity) {
        if (CoachMarkManager.shouldShowTips(parentActivity.dataRepository)) {
            parentActivity.prepareTipsOverlay()
        }
    }
}
