/*
 * Shows one category's header, progress and list of learning units, entered from a circle image
 * that morphs into the full-screen header through a shared-element transition. A caller first runs
 * preloadCategoryDataAndStartCategoryPickerActivity, which fills the companion fields, logs the
 * open event and preloads the big image, and only then starts the activity. Views are filled in a
 * chain: the end of the enter transition (or, after recreation, onCreate itself) calls
 * refreshAllViews, the header card's entry animation then builds the list, and the list's
 * animation re-enables the scrollbar. onResume may show a dialog after a completed unit, and
 * either of its buttons applies a selection stored in the companion.
 */
package com.milevio.app.presentation.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.transition.Transition
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.milevio.R
import com.milevio.app.data.model.memory.Language
import com.milevio.app.presentation.activity.base.BaseActivity
import com.milevio.app.presentation.customview.mapview.pinview.circletorect.CircleToRectConfig
import com.milevio.app.presentation.customview.mapview.pinview.circletorect.CircleToRectTransition
import com.milevio.app.presentation.customview.mapview.pinview.circletorect.TransitionImageView
import com.milevio.app.presentation.dialog.premium.retarget.RetargetDialogHelper
import com.milevio.core.model.listener.RetargetCallback
import com.milevio.core.model.type.CategoryCode
import com.milevio.core.model.type.ScreenCategory
import com.milevio.core.ui.adapter.LearningUnitAdapter
import com.milevio.core.ui.adapter.LearningUnitSession
import com.milevio.core.ui.animation.view.CategoryAnimator
import com.milevio.core.ui.model.category.data.Category
import com.milevio.core.ui.model.category.data.CategoryType
import com.milevio.core.ui.util.BlurOverlayHelper
import com.milevio.core.ui.util.DrawableResolver
import com.milevio.modules.analytics.MondlyAnalyticsManager
import com.milevio.modules.analytics.domain.type.AnalyticsTrackingType
import com.milevio.shared.data.model.LearningUnitType
import com.milevio.shared.presentation.model.lessons.category.CategoryKind
import com.milevio.shared.presentation.model.lessons.category.CategoryRepository
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.florent37.viewanimator.AnimationListener
import com.github.florent37.viewanimator.ViewAnimator
import kotlinx.android.synthetic.main.activity_category_lesson_picker_layout.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Category screen opened through a circle-to-rect shared-element transition. The chosen category
 * and its image are handed over through companion fields; the intent carries only the category id,
 * from which they are loaded again when the activity is recreated in a new process.
 */
class CategoryPickerActivity : BaseActivity(Language.NONE), CoroutineScope by MainScope() {

    /**
     * Stays null until the header card's entry animation ends and setupLearningUnitList runs, so
     * code that reads it earlier, such as applyPendingSelection and refreshOnResume, has to handle
     * null.
     */
    private var learningUnitAdapter: LearningUnitAdapter? = null
    /**
     * Delay in ms before the header card animates in; starts at 200 for each new instance and is
     * set to 0 by setupBlurOverlay.
     */
    private var delayMs: Long = 200

    /**
     * These fields are written by preloadCategoryDataAndStartCategoryPickerActivity before the
     * activity starts, or by onCreate in a new process. They are cleared only in
     * animateOutAndFinish, so they live as long as the process does.
     */
    companion object {
        var selectedCategory : Category? = null
        var categoryDrawable : Drawable? = null

        var categoryDbId : Int = 0
        var categoryKind : Int = 0

        /**
         * Together with the next three fields, holds a list selection that is kept until a list
         * adapter exists and the completion dialog is answered; setPendingSelection and
         * resetPendingSelection write all four at once.
         */
        var pendingPosition: Int = RecyclerView.NO_POSITION
        var hasPendingSelection = false
        var pendingOffset: Int = 0
        var pendingIndex = 0

        /**
         * Reset to false in every onCreate, so onResume shows the completion dialog only if the
         * flag is set to true again between onCreate and a later onResume.
         */
        var shouldTrackCompletion: Boolean = false

        /**
         * Picks which completion event onResume reports; any type not matched in its when falls
         * through to the daily event.
         */
        var lessonType : LearningUnitType = LearningUnitType.LESSON

        /**
         * The preloaded circle view and the full-screen header image must use this same name so
         * the scene transition pairs them.
         */
        val CATEG_TRANSITION_NAME = "PIN_TRANSITION"
        val CATEG_ID_EXTRA = "EXTRA_CATEGORY_ID"

        private fun startActivityWithTransition(fromActivity : Activity, circleTransitionImageView: TransitionImageView, categoryId: Int) {
            val intent = Intent(fromActivity, CategoryPickerActivity::class.java).putExtra(CATEG_ID_EXTRA, categoryId)

            // Turned off here and turned back on in animateOutAndFinish just before
            // finishAfterTransition, so the two calls bracket the activity's lifetime.
            CircleToRectTransition.setActive(false)

            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(fromActivity,
                    circleTransitionImageView, CATEG_TRANSITION_NAME)

            fromActivity.startActivity(intent, options.toBundle())

        }

        fun resetPendingSelection() {
            pendingPosition = RecyclerView.NO_POSITION
            hasPendingSelection = false
            pendingOffset = 0
            pendingIndex = 0
        }

        /**
         * A later call overwrites any selection that has not yet been applied; only the most
         * recent one survives.
         */
        fun setPendingSelection(position: Int, offset: Int, index: Int) {
            pendingPosition = position
            pendingOffset = offset
            hasPendingSelection = true
            pendingIndex = index
        }

        fun preloadCategoryDataAndStartCategoryPickerActivity(fromActivity: Activity, circleTransitionImageView: TransitionImageView, categoryId: Int, categoryKindId: Int) {
            // The lookups run on the IO dispatcher, and the activity is started only later, from
            // the image listener's onResourceReady.
            GlobalScope.launch(Dispatchers.Main) {
                withContext(Dispatchers.IO) {
                    circleTransitionImageView.transitionName = CATEG_TRANSITION_NAME
                    categoryDbId = categoryId
                    categoryKind = categoryKindId

                    // If the list is null, selectedCategory becomes null; if the list has no
                    // category with this id, first throws, so the id has to exist in the
                    // repository.
                    selectedCategory = CategoryRepository.getCategoryList()?.first { it.categoryType.id == categoryDbId }

                    // Like first above, this throws when no CategoryType has the id; index is the
                    // position that gets passed to the analytics event.
                    val categoryIndex = CategoryType.values().filter { it.id == categoryDbId }.first().index

                    MondlyAnalyticsManager.getInstance().mondlyAnalyticsEventLogger.logCategoryOpenEvent(
                        AnalyticsTrackingType.TRACKING_SCREEN_CATEGORIES_TAB,
                        AnalyticsTrackingType.TRACKING_SCREEN_MAIN_CATEGORY,
                        ScreenCategory.MAIN,
                        categoryDbId,
                        categoryIndex,
                        7
                    )
                    val appContext = fromActivity.applicationContext
                    // The request is tied to the application context, so the preload is not bound
                    // to the lifecycle of fromActivity.
                    val requestManager = Glide.with(appContext)
                    val drawableName = "category_" + categoryDbId + "_big"
                    val resources = appContext.resources

                    // preload the big category image, then start the picker once it is ready
                    requestManager.load(DrawableResolver.getDrawableIdByName(drawableName, resources))
                        .listener(object : RequestListener<Drawable> {
                            // Returning true means Glide does not pass the drawable on to the
                            // preload target; it is kept only in categoryDrawable, which onCreate
                            // later puts into the header image.
                            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                categoryDrawable = resource
                                GlobalScope.launch(Dispatchers.Main) {
                                    // Hides the source circle so that only the moving shared
                                    // element is visible while the circle grows into the
                                    // rectangle.
                                    circleTransitionImageView.alpha = 0f
                                    startActivityWithTransition(fromActivity, circleTransitionImageView, categoryDbId)
                                }
                                return true
                            }

                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                // Returning false leaves the failure to Glide's normal handling;
                                // in this method the activity is started only from
                                // onResourceReady.
                                return false
                            }
                        })
                        .preload()
                }
            }
        }
    }

    /**
     * Does nothing until the adapter exists and a selection is pending; otherwise the stored
     * values stay in place for a later call. After it is applied once, the selection is cleared,
     * so the same selection is never applied twice.
     */
    fun applyPendingSelection() {
        val adapter = learningUnitAdapter ?: return
        if (pendingPosition == RecyclerView.NO_POSITION || !hasPendingSelection) return
        adapter.selectPending(pendingPosition, pendingOffset, pendingIndex)
        resetPendingSelection()
    }

    private fun setupActionBar() {
        setupBlurOverlay()

        selectedCategory?.let {
            actionBarTitleTextView.text = it.title
            actionBarCategoryProgressBar.progress = it.progress
        }

        closeMenuImageView.background = ContextCompat.getDrawable(this, R.drawable.circular_back_btn_ripple_black)
        closeMenuImageView.visibility = View.VISIBLE
        // The close button fades only up to half opacity; animateOutAndFinish then fades it from
        // 0.5 back to 0.
        ViewAnimator.animate(closeMenuImageView).alpha(0f, 0.5f).duration(300).start()

        closeMenuImageView.setOnClickListener {
            // The listener removes itself on the first tap, so repeated taps cannot start the exit
            // animation more than once.
            closeMenuImageView.setOnClickListener(null)
            animateOutAndFinish()
        }

        CategoryAnimator.animateActionBar(actionBarCategoryView, headerCategPickerShadowView, closeMenuImageView, overScrollableBouncyScrollView)
    }

    /**
     * Runs the exit in order: it resets the analytics learning-unit session, fades the action bar,
     * shadow and close button over 150 ms, animates the scroll container, and only when that stops
     * does it clear the shared category data and finish with the return transition.
     */
    private fun animateOutAndFinish() {
        MondlyAnalyticsManager.mondlyAnalyticsEventLogger.resetLearningUnitLogSessionMemoryModel(true)

        ViewAnimator.animate(actionBarCategoryView, headerCategPickerShadowView)
            .alpha(actionBarCategoryView.alpha, 0f)
            .duration(150)
            .start()

        ViewAnimator.animate(closeMenuImageView)
            .alpha(0.5f, 0f)
            .duration(150)
            .start()

        CategoryAnimator.animateIn(scrollViewContainer, false, true, object: AnimationListener.Stop {
            override fun onStop() {
                // Clearing these means that a later
                // preloadCategoryDataAndStartCategoryPickerActivity call has to set them again,
                // and that a recreated instance reloads them from the intent extra.
                selectedCategory = null
                categoryDrawable = null

                CircleToRectTransition.setActive(true)
                finishAfterTransition()
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun bindHeaderViews() {
        // When no category is loaded, for example because the id from the intent matched nothing,
        // every header view keeps its layout defaults.
        selectedCategory?.let { selectedCategoryObj ->
            applyHeaderCardBackground()
            categoryHeaderNameTextView.text = selectedCategoryObj.title
            wordsNrHeaderTextView.text = "${selectedCategoryObj.wordsCount} ${resources.getString(R.string.STATISTICS_WORDS)}"
            phrasesNrHeaderTextView.text = "${selectedCategoryObj.phrasesCount} ${resources.getString(R.string.STATISTICS_PHRASES)}"
            updateProgress()
        }
    }

    private fun applyHeaderCardBackground() {
        categoryHeaderCardView.setCardBackgroundColor(getColor(R.color.colorCategoryHeaderItemNoBlurOverlay))
    }

    private fun setupBlurOverlay() {
        // refreshAllViews calls animateScrollViewIn before setupActionBar, so the header card's
        // postDelayed has already read the 200 ms value before it is set to 0 here.
        delayMs = 0
        val overlayColor = getColor(R.color.colorCategoryActionBarNoBlurOverlay)
        BlurOverlayHelper.showOverlay(
            categoryFullScreenCircleRectImageView,
            actionBarCategoryView,
            overlayColor,
            245
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // reset completion tracking flag on new screen creation
        shouldTrackCompletion = false

        // The layout has to be in place before applyWindowInsets and the transition setup look up
        // views through synthetic properties.
        DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.activity_category_lesson_picker_layout)
        applyWindowInsets()

        // A null bundle means a fresh start after the preload, so the shared-element enter
        // transition plays; a non-null bundle means recreation, where no transition plays and
        // views are filled at once.
        if (savedInstanceState == null) {
            playEnterTransition()
        } else {
            // A new process has lost the companion fields: they are loaded again from the category id.
            if (selectedCategory == null) {
                categoryDbId = intent.getIntExtra(CATEG_ID_EXTRA, 0)
                // firstOrNull, unlike the first in the preload, leaves selectedCategory null for
                // an unknown id instead of throwing; the kind and drawable are then left
                // untouched.
                selectedCategory = CategoryRepository.getCategoryList()?.firstOrNull { it.categoryType.id == categoryDbId }
                selectedCategory?.let {
                    categoryKind = it.kind.id
                    // Derives the resource name from the id; for id 12 the name is
                    // category_12_big, the same name the preload uses.
                    categoryDrawable = getDrawable(DrawableResolver.getDrawableIdByName("category_" + categoryDbId + "_big", resources))
                }
            }
            CategoryAnimator.prepare(categoryHeaderCardView, false)
            categoryFullScreenCircleRectImageView.setImageDrawable(categoryDrawable)
            refreshAllViews()
            ViewCompat.setTransitionName(categoryFullScreenCircleRectImageView, CATEG_TRANSITION_NAME)
        }
    }

    private fun setupLearningUnitList() {
        // Both this method and refreshOnResume mark the session inactive before the list is
        // (re)bound.
        LearningUnitSession.setActive(false)
        selectedCategory?.let {
            learningUnitAdapter = LearningUnitAdapter(
                this,
                overScrollableBouncyScrollView,
                getMondlyDataRepository(),
                categoryDbId,
                selectedCategory?.categoryType?.index ?: 0,
                selectedCategory?.learningUnits!!
            )

            // Set before the adapter is attached, because RecyclerView does not allow stable ids
            // to change once the adapter has registered observers.
            learningUnitAdapter!!.setHasStableIds(true)

            categoryLearningUnitsRecyclerView.adapter = learningUnitAdapter
            categoryLearningUnitsRecyclerView.layoutManager = LinearLayoutManager(this)
            categoryLearningUnitsRecyclerView.setHasFixedSize(true)
            categoryLearningUnitsRecyclerView.setItemViewCacheSize(15)
            // Disable the default item animator
            categoryLearningUnitsRecyclerView.itemAnimator = null

            // The list sits inside a scroll view, so it gets a fixed height that fits every
            // collapsed row plus room for two expanded extras: with 150 px collapsed rows, 300 px
            // expanded extra and 6 units, the height is 300 × 2 + 150 × 6 = 1500 px.
            val collapsedHeightPx = resources.getDimensionPixelSize(R.dimen.categ_picker_item_collapsed_height)
            val expandedAddHeight = resources.getDimensionPixelSize(R.dimen.categ_picker_item_expanded_height)
            val totalHeight = expandedAddHeight * 2 + (collapsedHeightPx * selectedCategory?.learningUnits!!.size)
            categoryLearningUnitsRecyclerView.layoutParams.height = totalHeight

            CategoryAnimator.animateIn(
                categoryLearningUnitsRecyclerView,
                true,
                true,
                object : AnimationListener.Stop {
                    override fun onStop() {
                        // re-enable scrollbar after initial animation
                        overScrollableBouncyScrollView.setVerticalScrollBarEnabled(true)
                    }
                }
            )
        }
    }

    private fun playEnterTransition() {
        // Holds the enter transition until the header drawable, the transition and its name are
        // set, and it is released by startPostponedEnterTransition at the end.
        postponeEnterTransition()

        CategoryAnimator.prepare(categoryHeaderCardView, false)

        categoryFullScreenCircleRectImageView.setImageDrawable(categoryDrawable)
        overScrollableBouncyScrollView.setVerticalScrollBarEnabled(false)

        val circleToRectTransition = CircleToRectTransition()
        circleToRectTransition.setInterpolator(LinearInterpolator())
        // With no path motion, the shared element moves in a straight line for 200 ms at linear
        // speed.
        circleToRectTransition.setPathMotion(null)
        circleToRectTransition.setDuration(200)

        window.sharedElementEnterTransition = circleToRectTransition

        ViewCompat.setTransitionName(categoryFullScreenCircleRectImageView, CATEG_TRANSITION_NAME)

        applyCircleConfig(CircleToRectConfig.create())

        circleToRectTransition.addListener(object : Transition.TransitionListener {
            override fun onTransitionStart(transition: Transition) {}

            override fun onTransitionEnd(transition: Transition?) {
                // The listener removes itself, so refreshAllViews runs only once per enter
                // transition.
                transition!!.removeListener(this)
                circleToRectTransition.removeListener(this)
                refreshAllViews()
            }

            override fun onTransitionCancel(transition: Transition) {}

            override fun onTransitionPause(transition: Transition) {}

            override fun onTransitionResume(transition: Transition) {}
        })

        startPostponedEnterTransition()
    }

    /**
     * Order matters: the header text and progress are filled first, then the scroll and header
     * animations start (which later build the list), and then the action bar is set up.
     */
    private fun refreshAllViews() {
        bindHeaderViews()
        animateScrollViewIn()
        setupActionBar()
    }

    private fun animateScrollViewIn() {
        CategoryAnimator.animateScrollIn(overScrollableBouncyScrollView, categoryFullScreenCircleRectImageView)
        // Posting on the header card delays its entry animation by delayMs; the list is built only
        // when that animation stops, so the adapter stays null until then.
        categoryHeaderCardView.postDelayed({
            CategoryAnimator.animateIn(categoryHeaderCardView, true, true, object : AnimationListener.Stop {
                override fun onStop() {
                    setupLearningUnitList()
                }
            })
        }, delayMs)
    }

    private fun updateProgress() {
        val progressValue = selectedCategory?.progress ?: 0
        // A progress above 99 counts as complete: the estimate and the header bar are hidden and a
        // checkmark is shown, while the action bar's progress bar is still updated below.
        if (progressValue > 99) {
            estimatedTimeHeaderTextView.visibility = View.INVISIBLE
            headerCategoryProgressBar.visibility = View.INVISIBLE
            categoryCompleteCheckmarkView.visibility = View.VISIBLE
        } else {
            var estimatedTimeValue = selectedCategory?.estimatedTime
            // A stored estimate of 0 is replaced by a default of 120 minutes, which becomes 60 for
            // the HELLO category and 480 when the category kind is COURSE; for example, a course
            // with estimate 0 shows 480.
            if (estimatedTimeValue == 0) {
                estimatedTimeValue = 120
                if (categoryDbId == CategoryCode.HELLO.id) {
                    estimatedTimeValue = 60
                } else if (categoryKind == CategoryKind.COURSE.id) {
                    estimatedTimeValue = 480
                }
            }
            estimatedTimeHeaderTextView.text = "${resources.getString(R.string.LESSONS_ESTIMATED_TIME)} $estimatedTimeValue ${resources.getString(R.string.STATISTICS_MIN)}"
            headerCategoryProgressBar.progress = progressValue
        }
        actionBarCategoryProgressBar.progress = progressValue
    }

    private fun applyWindowInsets() {
        val actionBarHeightDefault = resources.getDimensionPixelSize(R.dimen.mondly_action_bar_height)

        // Adds the top system inset to the action bar height and to the top margins of the close
        // button and title: a 168 px bar with a 72 px inset becomes 240 px tall.
        actionBarCategoryView.setOnApplyWindowInsetsListener { _, insets ->
            val topInset = insets.systemWindowInsetTop
            actionBarCategoryView.layoutParams.height = actionBarHeightDefault + topInset
            (closeMenuImageView.layoutParams as ConstraintLayout.LayoutParams).topMargin = topInset
            (actionBarTitleTextView.layoutParams as ConstraintLayout.LayoutParams).topMargin = topInset
            // Returning the insets without consuming them lets other views receive them as well.
            insets
        }
    }

    /**
     * Back uses the same animated exit as the close button instead of finishing at once.
     */
    override fun onBackPressed() {
        animateOutAndFinish()
    }

    override fun onResume() {
        super.onResume()
        refreshOnResume()

        // The flag is cleared first, so the dialog appears at most once for each time the flag is
        // set.
        if (shouldTrackCompletion) {
            shouldTrackCompletion = false

            MainActivity.setLessonCompletePending(false)
            PeriodicLessonActivity.setLessonCompletePending(false)

            // Maps the last unit type to its automatic-completion event; for example, VOCABULARY
            // reports TRACKING_EVENT_VOCABULARY_COMPLETE_AUTO.
            val completeType = when(lessonType) {
                LearningUnitType.LESSON -> AnalyticsTrackingType.TRACKING_EVENT_LESSON_COMPLETE_AUTO
                LearningUnitType.VOCABULARY -> AnalyticsTrackingType.TRACKING_EVENT_VOCABULARY_COMPLETE_AUTO
                LearningUnitType.CONVERSATION -> AnalyticsTrackingType.TRACKING_EVENT_CONVERSATION_COMPLETE_AUTO
                LearningUnitType.WEEKLY_LESSON -> AnalyticsTrackingType.TRACKING_EVENT_WEEKLY_COMPLETE_AUTO
                LearningUnitType.MONTHLY_LESSON -> AnalyticsTrackingType.TRACKING_EVENT_MONTHLY_COMPLETE_AUTO
                else -> AnalyticsTrackingType.TRACKING_EVENT_DAILY_COMPLETE_AUTO
            }

            RetargetDialogHelper.show(
                this,
                completeType,
                AnalyticsTrackingType.TRACKING_SCREEN_MAIN_CATEGORY,
                object : RetargetCallback {
                    // Continue and Skip both apply the stored selection, while a dismiss leaves it
                    // pending for a later call.
                    override fun onContinue() {
                        applyPendingSelection()
                    }

                    override fun onSkip() {
                        applyPendingSelection()
                    }

                    override fun onDismiss() {
                        // no-op
                    }
                }
            )
        }
    }

    private fun refreshOnResume() {
        updateProgress()
        LearningUnitSession.setActive(false)
        // Before the list is built the adapter is null, so only the header progress is refreshed.
        learningUnitAdapter?.notifyDataSetChanged()
    }

    override fun onStop() {
        // Runs only on API level 29 and only while the activity is not finishing; it calls
        // onSaveInstanceState with a fresh Bundle before the normal stop.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && !isFinishing) {
            val instrumentation = android.app.Instrumentation()
            instrumentation.callActivityOnSaveInstanceState(this, Bundle())
        }
        super.onStop()
    }
}
