/*
 * Drives the statistics tab: a level and points header, target-language dials, a brain dots view,
 * a day-labelled chart and a list of progress per language. setStatisticsVisible is the entry
 * point, called from onViewCreated and loadBrainView. It installs the scroll listener and runs
 * setupUserDataAndProgress, which sets the login state and header, animates the dials and only
 * then computes the brain resources and sets up the brain dots. BrainLoadingStateListener
 * callbacks toggle the loading bar and scroll lock, and once the dots are loaded,
 * showCoachMarkIfNeeded replays the dials, may show a coach mark, starts the brain animation and
 * fills the language list. The chart is drawn lazily from the scroll listener when it comes into
 * view, and flags such as isStatisticsVisible, isBrainRequested, chartAnimated and
 * shouldSetupChart stop each stage from repeating.
 */
package com.milevio.app.presentation.fragment.navigationbar

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.milevio.R
import com.milevio.app.data.contract.BrainTextResourcesComputedListener
import com.milevio.app.data.manager.MondlyUserManager
import com.milevio.app.data.model.db.user.UserModel
import com.milevio.app.presentation.activity.LoginSignupActivity
import com.milevio.app.presentation.activity.MainActivity
import com.milevio.app.presentation.activity.SettingsActivity
import com.milevio.app.presentation.customview.brain.BrainViewManager
import com.milevio.app.presentation.customview.chart.ChartData
import com.milevio.app.presentation.customview.chart.ChartStatisticsLoader
import com.milevio.app.presentation.customview.chart.ChartView
import com.milevio.app.presentation.customview.days.ChartDaysHelper
import com.milevio.app.presentation.customview.dials.DialsAnimationListener
import com.milevio.app.presentation.customview.dials.LanguageDialsAnimator
import com.milevio.app.presentation.customview.lockablescrollview.LockableScrollView
import com.milevio.app.presentation.customview.shadowscroller.ShadowScrollerUtils
import com.milevio.app.presentation.customview.tipsview.TipsLayout
import com.milevio.core.common.listener.ChartAnimationListener
import com.milevio.core.common.screen.LoginSignupTab
import com.milevio.core.common.user.UserState
import com.milevio.core.util.feature.brain.BrainLoadingStateListener
import com.milevio.core.util.progress.LevelProgressConverter
import com.milevio.core.util.stats.compute.progress.LanguageProgressCalculator
import com.milevio.core.util.stats.compute.progress.LevelStatistics
import com.milevio.core.util.view.NavigationHelper
import com.milevio.core.util.view.ScreenUtils
import com.milevio.databinding.FragmentStatisticsBinding
import com.milevio.shared.data.model.AppScreen
import com.milevio.shared.presentation.utils.tips.LessonsTipsManager
import com.milevio.shared.presentation.view.coachmark.CoachMarkManager
import com.milevio.modules.analytics.domain.type.AnalyticsTrackingType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.coroutines.CoroutineContext

import rjsv.circularview.CircleView

import stats.ui.language.list.adapter.LanguageProgressAdapter

/**
 * Bare launch calls use coroutineContext, which is backed by coroutineScope, so onDestroyView
 * cancels them; GlobalScope launches are outside that scope. BrainViewManager receives this
 * fragment as its BrainLoadingStateListener in prepareBrainView and setupBrainDots.
 */
class StatisticsFragment : Fragment(), CoroutineScope, BrainLoadingStateListener {

    /**
     * Assigned at the start of onViewCreated; any method that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mainActivity: MainActivity
    /**
     * Set in onCreateView; several methods read it with !!, so they may only run while the view
     * exists.
     */
    private var binding: FragmentStatisticsBinding? = null

    /**
     * Kept so that the next setupScrollListener call can remove this listener before adding a new
     * one.
     */
    private var scrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null
    /**
     * Holds the brain thunder animation that was last started, so stopAnimationDrawable can stop
     * it.
     */
    private var animationDrawable: AnimationDrawable? = null
    private var asyncLayoutInflater: AsyncLayoutInflater? = null

    // Lifecycle state management properties
    private var wasPaused = false
    /**
     * Guards setStatisticsVisible so its setup runs once per visible period; it is cleared when
     * statistics are hidden and at the end of showCoachMarkIfNeeded's delayed block.
     */
    var isStatisticsVisible = false
    /**
     * Lets loadBrainView run only once until showCoachMarkIfNeeded's delayed block clears it
     * again.
     */
    var isBrainRequested = false

    // Progress tracking properties
    var minutesProgress = 0
    /**
     * With minutesProgress and phrasesProgress, holds the last dial values; fresh values are
     * compared against them to tell the animator whether progress changed.
     */
    var wordsProgress = 0
    var phrasesProgress = 0

    // UI state properties
    var brainDotsEnabled = true
    var isBrainLoading = false
    /**
     * Limits the statistics coach mark to once per fragment instance, in addition to the
     * repository's isCoachmarkFirstStatisticsDone flag.
     */
    var shouldShowCoachMark = true

    // Chart-related properties
    private var isFirstDayLabelSetup = true
    /**
     * Bars animate only on the first draw after loadBrainView sets this to true;
     * setupStatisticsChart clears it right after drawing.
     */
    var shouldAnimateChartBars = true
    /**
     * Records the result of the last scroll visibility check made in updateChartVisibility.
     */
    private var isChartVisible = false
    /**
     * Set to true when the chart animation ends and reset by setStatisticsVisible, so each new
     * visible period draws the chart again once it scrolls into view.
     */
    var chartAnimated = false
    /**
     * Cleared before the chart is set up, so the many scroll events that fire while the chart is
     * on screen do not start a second setup; the animation listener sets it back to true.
     */
    var shouldSetupChart = true

    // Coroutine scope
    private val coroutineScope = MainScope()

    /**
     * Scrolling more than 20 px shows the header shadow and nudges the title and avatar, and the
     * bottom shadow shows while more than 20 px of content remains below the viewport. Each scroll
     * event also checks the chart's visibility.
     */
    private fun setupScrollListener(
        scrollView: ScrollView,
        actionBar: ConstraintLayout,
        headerShadow: LinearLayout,
        bottomNavigationBar: LinearLayout?,
        bottomShadow: LinearLayout?
    ) {
        val avatarHeaderBtn =
            actionBar.findViewById<ConstraintLayout>(R.id.avatarHeaderBtn)
        val actionBarTitleTextView =
            actionBar.findViewById<TextView>(R.id.actionBarTitleTextView)

        // The listener of an earlier visit is replaced, not kept beside the new one.
        scrollChangedListener?.let { scrollView.viewTreeObserver.removeOnScrollChangedListener(it) }
        scrollChangedListener = object : ViewTreeObserver.OnScrollChangedListener {
            override fun onScrollChanged() {
                val scrollY = scrollView.scrollY

                // For example, scrollY 21 shows the shadow, scales the title to 1.01 and moves the
                // avatar 3 px left; scrollY 20 or less restores all three.
                if (scrollY > 20) {
                    headerShadow.visibility = View.VISIBLE
                    ShadowScrollerUtils.applyShadowScale(actionBarTitleTextView, 1.01f)
                    avatarHeaderBtn.translationX = -3f
                } else {
                    headerShadow.visibility = View.GONE
                    ShadowScrollerUtils.applyShadowScale(actionBarTitleTextView, 1.0f)
                    avatarHeaderBtn.translationX = 0f
                }

                if (bottomNavigationBar != null) {
                    // diff is how far the content's bottom lies below the viewport's bottom. With
                    // lastChild.bottom 2000, height 1500 and scrollY 400, diff is 100 and the
                    // bottom shadow shows; at scrollY 490, diff is 10 and it hides.
                    val lastChild = scrollView.getChildAt(scrollView.childCount - 1) as View
                    val diff = lastChild.bottom - (scrollView.height + scrollY)

                    if (diff > 20) {
                        bottomShadow?.visibility = View.VISIBLE
                        ShadowScrollerUtils.applyShadowScale(bottomNavigationBar, 1.01f)
                    } else {
                        bottomShadow?.visibility = View.GONE
                        ShadowScrollerUtils.applyShadowScale(bottomNavigationBar, 1.0f)
                    }
                }

                // This is what draws the chart: it is set up only on the first scroll event that
                // finds it visible.
                updateChartVisibility()
            }
        }
        scrollView.viewTreeObserver.addOnScrollChangedListener(scrollChangedListener)
    }

    /**
     * Computes the current target language's progress on IO, then back on Main caches the three
     * values, finds the dial views in circlesViewHolder and animates them. onComplete runs only
     * when the dial animation reports that it has finished.
     */
    private fun setupBrainCurrentTargetLangDialsProgress(onComplete: () -> Unit) {
        val dataRepository = mainActivity.mondlyDataRepo
        launch(Dispatchers.Main) {
            val langDialProgress = withContext(Dispatchers.IO) {
                LanguageProgressCalculator.getCurrentTargetLanguageProgress(dataRepository)
            }

            // The first call compares against the initial zeros, so any non-zero progress counts
            // as a change. Later, cached minutes of 10 against fresh minutes of 12 also gives
            // true.
            val isMinutesPointsProgressChanged = minutesProgress != langDialProgress.minutes ||
                    wordsProgress != langDialProgress.words ||
                    phrasesProgress != langDialProgress.phrases

            if (isMinutesPointsProgressChanged) {
                minutesProgress = langDialProgress.minutes
                wordsProgress = langDialProgress.words
                phrasesProgress = langDialProgress.phrases
            }

            // Dial labels are localized through the mother language's context, not the target
            // language's.
            val currentContext = mainActivity.getLanguageContext(dataRepository.motherLanguage)

            // This line runs after the IO switch and uses !!, so it relies on the view still
            // existing; onDestroyView cancels this coroutine's scope.
            val langStatsLayout = binding!!.circlesViewHolder

            val minutesValueTextView =
                langStatsLayout.findViewById<TextView>(R.id.minValLangItemTextView)
            val minutesLabelTextView =
                langStatsLayout.findViewById<TextView>(R.id.minLabelLangItemTextView)
            val wordsTextView =
                langStatsLayout.findViewById<TextView>(R.id.wordsValLangItemTextView)
            val phrasesTextView =
                langStatsLayout.findViewById<TextView>(R.id.phrasesValLangItemTextView)
            val minutesProgressCircleView =
                langStatsLayout.findViewById<CircleView>(R.id.circleStatItemMinutesProgressView)
            val wordsProgressCircleView =
                langStatsLayout.findViewById<CircleView>(R.id.circleStatItemWordsProgressView)
            val phrasesProgressCircleView =
                langStatsLayout.findViewById<CircleView>(R.id.circleStatItemPhrasesProgressView)

            LanguageDialsAnimator.animateDials(
                currentContext,
                langDialProgress,
                minutesValueTextView,
                minutesLabelTextView,
                wordsTextView,
                phrasesTextView,
                minutesProgressCircleView,
                wordsProgressCircleView,
                phrasesProgressCircleView,
                isMinutesPointsProgressChanged,
                object : DialsAnimationListener {
                    override fun onAnimationStarted() {
                    }

                    // setupUserDataAndProgress chains setupBrainView here, so brain resources are
                    // computed only after the dials have finished animating.
                    override fun onAnimationFinished() {
                        onComplete()
                    }
                })
        }
    }

    /**
     * Asks the repository, from an IO context, to compute the brain text resources. The start
     * callback shows the loading bar and the finish callback sets up the brain dots, each after
     * switching to Main.
     */
    private fun setupBrainView() {
        GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                val dataRepository = mainActivity.mondlyDataRepo
                dataRepository.computeAllBrainTextResourcesForCurrentTargetLanguage(object :
                    BrainTextResourcesComputedListener {
                    override fun onBrainLoadingResourcesStarted() {
                        GlobalScope.launch(Dispatchers.Main) {
                            isBrainLoading = true

                            // Show loading progress bar
                            requireView().findViewById<ProgressBar>(R.id.brainLoadingProgressBar).visibility =
                                View.VISIBLE
                        }
                    }

                    // The isAdded check runs on the callback's own thread, before the switch to
                    // Main, so the fragment could still detach before the launched block runs.
                    override fun onBrainLoadingResourcesFinished() {
                        // Only proceed while the fragment is attached
                        if (!isAdded) return

                        // Brain dots setup runs on the main thread
                        GlobalScope.launch(Dispatchers.Main) {
                            // The cast throws if the binding or the aspect container is missing.
                            // Because brainDotsEnabled is set to false after this call, only the
                            // first setup in this fragment instance passes true.
                            BrainViewManager.setupBrainDots(
                                mainActivity,
                                dataRepository,
                                mainActivity.resourceDatabase,
                                binding?.brainViewHolder?.findViewById<ConstraintLayout>(R.id.brainViewAspectContainer) as ConstraintLayout,
                                brainDotsEnabled,
                                this@StatisticsFragment,
                                AnalyticsTrackingType.TRACKING_SCREEN_STATISTICS_TAB
                            )

                            brainDotsEnabled = false
                        }
                    }
                })
            }
        }
    }

    /**
     * A null or non-authenticated user gets the not-connected container, with its signup and login
     * actions both opening LoginSignupActivity and differing only in the selected tab. Any
     * authenticated user gets the container hidden and a top margin on the header.
     */
    private fun setupLoginState(userModel: UserModel?) {
        if (userModel == null || userModel.state != UserState.AUTHENTICATED.value) {
            /**
             * Show login/signup buttons for non-authenticated users
             */
            binding?.notConnectedContainerView?.visibility = View.VISIBLE

            binding?.signupButton?.setOnClickListener {
                val bundle = Bundle()
                // These extras tell LoginSignupActivity which tab to open first, that it was not
                // opened from the tutorial, and that the statistics tab started it.
                bundle.putInt("EXTRA_START_WITH_SELECTED_TAB_VALUE", LoginSignupTab.SIGNUP_TAB.value)
                bundle.putBoolean("EXTRA_IS_FROM_TUTORIAL_SCREEN", false)
                bundle.putInt(
                    "EXTRA_STARTED_FROM_ANALYTICS_SCREEN",
                    AnalyticsTrackingType.TRACKING_SCREEN_STATISTICS_TAB.value
                )
                NavigationHelper.openActivity(
                    mainActivity,
                    LoginSignupActivity::class.java,
                    false,
                    0L,
                    false,
                    bundle,
                    false
                )
            }

            binding?.loginContainerView?.setOnClickListener {
                val bundle = Bundle()
                // Same extras as the signup action, except that the login tab is preselected.
                bundle.putInt("EXTRA_START_WITH_SELECTED_TAB_VALUE", LoginSignupTab.LOGIN_TAB.value)
                bundle.putBoolean("EXTRA_IS_FROM_TUTORIAL_SCREEN", false)
                bundle.putInt(
                    "EXTRA_STARTED_FROM_ANALYTICS_SCREEN",
                    AnalyticsTrackingType.TRACKING_SCREEN_STATISTICS_TAB.value
                )
                NavigationHelper.openActivity(
                    mainActivity,
                    LoginSignupActivity::class.java,
                    false,
                    0L,
                    false,
                    bundle,
                    false
                )
            }

        } else {
            /**
             * If user is already logged in then hide the login/signup container
             * and set the header top margin
             */
            val constraintLayout: ConstraintLayout =
                requireView().findViewById(R.id.statsHeaderContainerView)
            // The cast requires the header's parent to be a LinearLayout; the margin is written
            // into the header's existing layout params object.
            val headerLayoutParams = constraintLayout.layoutParams as LinearLayout.LayoutParams
            headerLayoutParams.topMargin = requireActivity().resources.getDimensionPixelSize(R.dimen._12sdp)

            binding!!.notConnectedContainerView.visibility = View.GONE
        }
    }

    /**
     * Runs on Main and calls the statistics loader without switching dispatchers, then draws the
     * chart. Its listener marks the chart as animated and allows the next setup.
     */
    private fun setupStatisticsChart() {
        val chartViewHolder = requireView().findViewById<ConstraintLayout>(R.id.chartViewHolder)
        val chartView = chartViewHolder.findViewById<ChartView>(R.id.chartView)
        val dataRepository = mainActivity.mondlyDataRepo

        launch(Dispatchers.Main) {
            val statsChartList = ChartStatisticsLoader.loadStatistics(dataRepository)
            val statsChartData = ChartData.fromStatistics(statsChartList)
            chartView.drawChart(statsChartData, shouldAnimateChartBars, object : ChartAnimationListener {
                override fun onChartAnimationFinished() {
                    chartAnimated = true
                    shouldSetupChart = true
                }
            })

            // This is cleared as soon as drawChart is called, so later draws are static until
            // loadBrainView sets it back to true.
            shouldAnimateChartBars = false
        }
    }

    /**
     * Day labels must come before the chart because setupStatisticsChart works asynchronously
     * while the labels are set at once.
     */
    private fun setupChartAndDays() {
        // Setup day labels first
        setupDayLabels()
        // Then setup chart
        setupStatisticsChart()
    }

    /**
     * Gathers the seven day circles and the large centre labels, then lets ChartDaysHelper fill in
     * day names, dates and the streak value. isFirstDayLabelSetup is true only on the first call
     * after loadBrainView resets it.
     */
    private fun setupDayLabels() {
        /**
         * Get chart circles views
         */
        val chartViewHolder = requireView().findViewById<ConstraintLayout>(R.id.chartViewHolder)
        // The list order matters: index 0 is three days before the centre, index 3 is the centre
        // and index 6 is three days after it.
        val chartRowCircleViews = arrayListOf<TextView>(
            chartViewHolder.findViewById(R.id.dayRowThirdLeftCircleTextView), // -3
            chartViewHolder.findViewById(R.id.dayRowSecondLeftCircleTextView), // -2
            chartViewHolder.findViewById(R.id.dayRowFirstLeftCircleTextView), // -1
            chartViewHolder.findViewById(R.id.dayRowCenterCircleTextView), // 0
            chartViewHolder.findViewById(R.id.dayRowFirstRightCircleTextView), // 1
            chartViewHolder.findViewById(R.id.dayRowSecondRightCircleTextView), // 2
            chartViewHolder.findViewById(R.id.dayRowThirdRightCircleTextView), // 3
        )

        /**
         * Get center row text views (Big circle)
         */
        val centerRowLabelTextView =
            chartViewHolder.findViewById<TextView>(R.id.dayRowCenterLabelTextView) // Day format name label
        val centerRowDateTextView =
            chartViewHolder.findViewById<TextView>(R.id.dayRowCenterValueTextView) // Day Date/Value

        /**
         * Setup Days names and dates for chart bottom info
         */
        ChartDaysHelper.setupChartDays(
            requireActivity(),
            chartRowCircleViews, // Circle [day name, day date] views to be updated
            binding?.dayValueGreenCircleTextView, // Streak days value view
            centerRowLabelTextView, // Day label middle view
            centerRowDateTextView, // Day date middle view
            isFirstDayLabelSetup // Flag for first use
        )

        isFirstDayLabelSetup = false
    }

    /**
     * Returns at once when the brain glow view has not been inflated. Otherwise it waits for
     * layout and acts only while the statistics screen is current. It replays the dials, notifies
     * the activity, may show the one-time coach mark, and then after startDelay starts the brain
     * animation, checks the chart, fills the language list and resets the request flags.
     */
    private fun showCoachMarkIfNeeded() {
        val brainTopRightGlowSpot =
            binding?.brainViewHolder?.findViewById<View>(R.id.blueGlow12) ?: return

        brainTopRightGlowSpot.post {
            if (MainActivity.currentScreen == AppScreen.STATISTICS_SCREEN) {
                launch(Dispatchers.Main) {
                    withContext(Dispatchers.IO) {
                        // There is a 200 ms pause before the dials replay, and the empty
                        // onComplete means nothing is chained after them here.
                        delay(200)
                    }
                    setupBrainCurrentTargetLangDialsProgress {
                    }
                }
                val parentActivity = activity as MainActivity
                parentActivity.onStatisticsScreenShown()
                val coachmarkFirstStatisticsDone =
                    parentActivity.mondlyDataRepo.isCoachmarkFirstStatisticsDone
                // When the coach mark is shown, the follow-up runs 600 ms later; in every other
                // case it runs with no delay.
                var startDelay = 600L
                if (!coachmarkFirstStatisticsDone && shouldShowCoachMark) {
                    shouldShowCoachMark = false

                    // The glow spot is reset to its natural scale before it is used as the coach
                    // mark anchor.
                    brainTopRightGlowSpot.scaleX = 1f
                    brainTopRightGlowSpot.scaleY = 1f

                    CoachMarkManager.showStatisticsCoachMark(
                        parentActivity.mondlyDataRepo,
                        parentActivity,
                        parentActivity.findViewById<TipsLayout>(R.id.mainActivityCoachMarkTipsTipsLayout),
                        brainTopRightGlowSpot
                    )
                } else {
                    startDelay = 0L
                }

                // Continue once the coach mark delay has passed
                Handler().postDelayed({
                    // If the user has left the tab while waiting, the whole follow-up is skipped
                    // and the request flags stay set.
                    if (!isVisible) return@postDelayed

                    startBrainAnimationDelayed()
                    updateChartVisibility()

                    val langStatsMotherLangContext =
                        mainActivity.getLanguageContext(mainActivity.mondlyDataRepo.motherLanguage)
                    val statisticsFragmentRootLayout: ConstraintLayout =
                        requireView().findViewById(R.id.statisticsFragmentRootLayout)
                    setupLanguagesLearningProgressRecyclerView(
                        mainActivity,
                        langStatsMotherLangContext,
                        statisticsFragmentRootLayout
                    )

                    // Clearing isStatisticsVisible and isBrainRequested lets the next
                    // loadBrainView or setStatisticsVisible(true) run its full setup again.
                    isBrainLoading = false
                    isStatisticsVisible = false
                    isBrainRequested = false

                }, startDelay)

            }
        }
    }

    /**
     * After 500 ms the image is shown and the animation starts. The cast throws if the binding or
     * the image view is missing, while stopBrainAnimation simply returns in that case.
     */
    private fun startBrainAnimationDelayed() {
        val animationDrawableImageView =
            binding?.brainViewHolder?.findViewById<ImageView>(R.id.animationDrawableImageView) as ImageView

        animationDrawableImageView.postDelayed({
            animationDrawableImageView.visibility = View.VISIBLE
            loadBrainAnimation(animationDrawableImageView)
        }, 500)
    }

    /**
     * Hides the image before stopping the drawable, and returns quietly when the brain views are
     * not available.
     */
    private fun stopBrainAnimation() {
        val brainViewHolder = binding?.brainViewHolder ?: return
        val animationDrawableImageView =
            brainViewHolder.findViewById<ImageView>(R.id.animationDrawableImageView)
                ?: return
        animationDrawableImageView.visibility = View.INVISIBLE

        stopAnimationDrawable()
    }

    private fun stopAnimationDrawable() {
        animationDrawable?.stop()
    }

    /**
     * BrainDots and Chart layouts are inflated using AsyncLayoutInflater
     */
    private fun inflateBrainAndChartLayouts() {
        // Nothing is inflated without a context. Both layouts go through one inflater, and the
        // callbacks attach them to the parents found here; a null parent leaves its layout
        // unattached.
        context?.let { safeCtx ->

            val inflater = AsyncLayoutInflater(safeCtx)
            // Stored in the field so that the second inflate call below goes through the same
            // inflater instance.
            asyncLayoutInflater = inflater

            val brainViewAspectContainer =
                binding?.brainViewHolder?.findViewById<ConstraintLayout>(R.id.brainViewAspectContainer)
            inflater.inflate(
                R.layout.view_brain_dots_layout,
                brainViewAspectContainer,
                BrainDotsInflateCallback
            )

            asyncLayoutInflater?.inflate(
                R.layout.view_chart_layout,
                view?.findViewById<FrameLayout>(R.id.chartContainer),
                ChartInflateCallback
            )
        }
    }

    /**
     * requireView throws when there is no view. After the early return for a missing chart, it
     * records whether the chart is scrolled into view and starts the chart setup at most once per
     * animation.
     */
    private fun updateChartVisibility() {
        val chartViewHolder = requireView().findViewById<ConstraintLayout>(R.id.chartViewHolder)
        // The chart view comes from the asynchronously inflated chart layout, so scroll events
        // that fire before ChartInflateCallback has attached it return here.
        val chartView = chartViewHolder.findViewById<ChartView>(R.id.chartView) ?: return
        val scrollView = binding?.statsScrollViewContainer
        val visibleByScroll = if (scrollView != null) {
            ShadowScrollerUtils.isViewVisibleInScroll(scrollView, chartView)
        } else {
            false
        }
        isChartVisible = visibleByScroll

        // Setup starts only when all three are true: the chart is visible, it has not animated yet
        // in this visible period, and no setup is in flight. Once it has animated, chartAnimated
        // blocks further setup until setStatisticsVisible resets it.
        if (visibleByScroll && !chartAnimated && shouldSetupChart) {
            shouldSetupChart = false
            setupChartAndDays()
        }
    }

    /**
     * The order is login state, header values, dials, and only after the dial animation ends, the
     * brain view.
     */
    private fun setupUserDataAndProgress() {
        setupLoginState(MondlyUserManager.getInstance().userMemoryDataModel)
        updateLevelAndPoints()
        setupBrainCurrentTargetLangDialsProgress {
            setupBrainView()
        }
    }

    private fun loadBrainAnimation(animationDrawableImageView: ImageView) {
        animationDrawableImageView.setImageDrawable(
            animationDrawableImageView.context.getDrawable(R.drawable.brain_thunder_animation)
        )

        // The cast requires brain_thunder_animation to be an AnimationDrawable; the reference is
        // kept so the animation can be stopped later.
        animationDrawable = animationDrawableImageView.drawable as AnimationDrawable
        animationDrawable?.start()
    }

    /**
     * Setup runs only for a true call while statistics are not yet marked visible and the settings
     * screen is closed. Every other call, including true while already visible, takes the else
     * branch, which stops the brain animation and clears isStatisticsVisible.
     */
    fun setStatisticsVisible(visible: Boolean, isFirstEntry: Boolean = true) {
        if (visible && !isStatisticsVisible && !SettingsActivity.isSettingsScreenOpen) {
            isStatisticsVisible = true
            chartAnimated = false
            // Any coach mark that is on screen is dismissed before this screen takes over.
            if (CoachMarkManager.isCoachMarkVisible(
                    mainActivity.mondlyDataRepo
                )
            ) mainActivity.dismissCoachMark()
            // showCoachMarkIfNeeded acts only while this value is STATISTICS_SCREEN.
            MainActivity.currentScreen = AppScreen.STATISTICS_SCREEN

            val langStatsMotherLangContext =
                mainActivity.getLanguageContext(mainActivity.mondlyDataRepo.motherLanguage)

            // The title is set only on the first entry. onViewCreated passes false when restoring from saved
            // state.
            if (isFirstEntry) {
                val actionBarTitle =
                    langStatsMotherLangContext.getString(R.string.TAB_BAR_STATISTICS)
                mainActivity.setActionBarTitle(actionBarTitle)
            }

            // Setup lessons tips
            val motherLanguage = mainActivity.mondlyDataRepo.motherLanguage
            LessonsTipsManager.setupTips(
                motherLanguage,
                mainActivity.getLanguageContext(motherLanguage),
                binding!!.statisticsTipsView
            )

            val scrollView = binding!!.statsScrollViewContainer
            val actionBar = mainActivity.findViewById<ConstraintLayout>(R.id.actionBarView)
            val headerShadow = binding!!.statisticsHeaderShadowView
            // findViewById may return null here; setupScrollListener then skips the bottom shadow
            // handling.
            val bottomNavigationBar =
                mainActivity.findViewById<LinearLayout>(R.id.bottomNavigationBar)
            val bottomShadow = binding?.statisticsFooterShadowView

            setupScrollListener(
                scrollView,
                actionBar,
                headerShadow,
                bottomNavigationBar,
                bottomShadow
            )

            // This starts the dials and brain chain, whose end is onBrainDotsLoaded and then
            // showCoachMarkIfNeeded.
            setupUserDataAndProgress()
        } else {
            stopBrainAnimation()
            isStatisticsVisible = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Use DataBindingUtil to inflate with proper binding
        binding = DataBindingUtil.inflate<FragmentStatisticsBinding>(
            inflater,
            R.layout.fragment_statistics,
            container,
            false
        )
        // The binding is kept so that later methods can reach the views without searching for them
        // by ID.
        return binding!!.root
    }

    override fun onDestroyView() {
        // Dial, chart and coach-mark work of this view stops with it.
        coroutineScope.coroutineContext.cancelChildren()
        super.onDestroyView()
    }

    /**
     * Loads every language's progress on IO, then configures the list on Main. The layout manager
     * does not scroll vertically by itself.
     */
    fun setupLanguagesLearningProgressRecyclerView(
        mainActivity: MainActivity,
        languageContext: Context,
        statisticsFragmentRootLayout: ConstraintLayout
    ) {
        GlobalScope.launch(Dispatchers.Main) {
            val statsLanguagesProgressDialsList = withContext(Dispatchers.IO) {
                LanguageProgressCalculator.getAllLanguagesProgress(mainActivity.mondlyDataRepo)
            }

            val rv = statisticsFragmentRootLayout.findViewById<RecyclerView>(R.id.statisticsLanguageRecyclerView)

            val layoutManager = object : LinearLayoutManager(mainActivity) {
                override fun canScrollVertically(): Boolean = false
            }
            rv!!.layoutManager = layoutManager
            val dividerItemDecoration = DividerItemDecoration(rv.context, layoutManager.orientation)
            // The method runs on each completed follow-up, so the divider is added only while none
            // exists yet.
            if (rv.itemDecorationCount == 0) rv.addItemDecoration(dividerItemDecoration)

            // Only languages with at least one word learned are kept.
            val statsLanguagesProgressClearedDialsList =
                ArrayList(statsLanguagesProgressDialsList.filter {
                    it.words > 0
                })

            // An adapter is set only when two or more languages remain; with a single language
            // this call sets none.
            if (statsLanguagesProgressClearedDialsList.size > 1) {
                val langStatsAdapter = LanguageProgressAdapter(
                    languageContext,
                    statsLanguagesProgressClearedDialsList,
                    mainActivity
                )
                rv.adapter = langStatsAdapter
            }
        }
    }

    /**
     * getCurrentLevelInfo is read four times and each read uses !!, so a null result throws.
     * Points are also converted into the secondary progress of the header bar.
     */
    fun updateLevelAndPoints() {
        val currentLevel = LevelStatistics.getCurrentLevelInfo()!!.level
        val currentPointsValue = LevelStatistics.getCurrentLevelInfo()!!.totalPoints
        binding!!.levelValueTextView.text = currentLevel.toString()
        binding!!.totalPointsValueTextView.text = currentPointsValue.toString()
        binding!!.horizontalStatsHeaderProgressBar.secondaryProgress = LevelProgressConverter.toProgress(
            LevelStatistics.getCurrentLevelInfo()!!.totalPoints
        )
        binding!!.dayValueGreenCircleTextView.text =
            LevelStatistics.getCurrentLevelInfo()!!.streakDays.toString()
    }

    override fun onPause() {
        super.onPause()
        // onResume checks this flag to replay the coach mark flow, and onBrainDotsLoaded checks it
        // to skip that flow.
        wasPaused = true
    }

    /**
     * Locks scrolling while the brain view is being set up; onBrainDotsLoaded unlocks it.
     */
    override fun onBrainViewSetupStarted() {
        if (!isAdded) return

        requireView().findViewById<LockableScrollView>(R.id.statsScrollViewContainer)
            .setScrollingEnabled(false)
    }

    override fun onResume() {
        super.onResume()

        // Only a return from a pause replays the dials and coach mark flow; the flag is cleared
        // afterwards either way.
        if (wasPaused) {
            showCoachMarkIfNeeded()
        }
        wasPaused = false
    }

    /**
     * mainActivity is assigned before setStatisticsVisible because that method reads it. A null
     * savedInstanceState counts as a first entry, and the layouts are inflated only after the
     * statistics setup has begun.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        /**
         * Store activity reference for this Fragment lifecycle
         */
        mainActivity = activity as MainActivity

        /**
         * Apply padding to root layout so the layout is shown correctly below status bar
         */
        val statisticsFragmentRootLayout: ConstraintLayout =
            view.findViewById(R.id.statisticsFragmentRootLayout)
        // Top padding equal to the status bar height.
        statisticsFragmentRootLayout.setPadding(0, ScreenUtils.getStatusBarHeight(), 0, 0)

        setStatisticsVisible(true, savedInstanceState == null)

        /**
         * Inflate Brain and Chart views in background
         */
        inflateBrainAndChartLayouts()

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onBrainDotsLoadingStarted() {
        if (!isAdded) return

        // Shows the loading bar that onBrainDotsLoaded hides again.
        requireView().findViewById<ProgressBar>(R.id.brainLoadingProgressBar).visibility =
            View.VISIBLE
    }

    /**
     * Load brain view to screen for initial time
     */
    fun loadBrainView() {
        // Runs at most once until isBrainRequested is cleared. It resets the day label and bar
        // animation flags, hands the container to BrainViewManager and then asks for statistics to
        // be shown; if they are already marked visible, that call takes setStatisticsVisible's
        // else branch.
        if (!isBrainRequested && !SettingsActivity.isSettingsScreenOpen) {
            isBrainRequested = true

            /**
             * Reset day labels and chart bars to their starting state for animation
             */
            isFirstDayLabelSetup = true
            shouldAnimateChartBars = true

            /**
             * Get brain view container reference from the brain view holder
             */
            val containerView =
                binding?.brainViewHolder?.findViewById<ConstraintLayout>(R.id.brainViewAspectContainer) as ConstraintLayout
            BrainViewManager.prepareBrainView(
                mainActivity.mondlyDataRepo,
                containerView,
                this
            )

            // show statistics
            setStatisticsVisible(true)
        }

    }

    /**
     * Hides the loading bar, re-enables the scrolling that onBrainViewSetupStarted locked, and
     * then starts the coach mark flow.
     */
    override fun onBrainDotsLoaded(nrOfBrainDotsLoaded: Int) {
        if (!isAdded) return

        /**
         * Hide brainview loading progress
         */
        requireView().findViewById<ProgressBar>(R.id.brainLoadingProgressBar).visibility =
            View.GONE

        requireView().findViewById<LockableScrollView>(R.id.statsScrollViewContainer)
            .setScrollingEnabled(true)

        // The double post runs the coach mark after both the root view and the brain holder have
        // processed pending layout. It is skipped after a pause, because onResume handles that case.
        view?.post {
            val brainViewHolder = this.binding?.brainViewHolder
            brainViewHolder?.post {
                if (!wasPaused) {
                    showCoachMarkIfNeeded()
                }
            }
        }
    }

    /**
     * Exposes the MainScope context, so launch calls on this fragment run on Main and are
     * cancelled by onDestroyView.
     */
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext
}
