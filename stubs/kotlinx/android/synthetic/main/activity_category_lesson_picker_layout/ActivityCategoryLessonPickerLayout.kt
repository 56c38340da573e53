/*
 * Stand-in for what Kotlin Android Extensions (no longer supported by the compiler) would generate
 * for activity_category_lesson_picker_layout.xml: one property per view id, found on the activity.
 */
package kotlinx.android.synthetic.main.activity_category_lesson_picker_layout

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.milevio.R
import com.milevio.app.presentation.customview.mapview.pinview.circletorect.TransitionImageView

/**
 * Each access here calls findViewById again, whereas Kotlin Android Extensions caches the view it
 * finds per activity.
 */
val Activity.actionBarCategoryView: ConstraintLayout get() = findViewById(R.id.actionBarCategoryView)
val Activity.actionBarTitleTextView: TextView get() = findViewById(R.id.actionBarTitleTextView)
val Activity.actionBarCategoryProgressBar: ProgressBar get() = findViewById(R.id.actionBarCategoryProgressBar)
val Activity.closeMenuImageView: ImageView get() = findViewById(R.id.closeMenuImageView)
val Activity.headerCategPickerShadowView: View get() = findViewById(R.id.headerCategPickerShadowView)
val Activity.overScrollableBouncyScrollView: ScrollView get() = findViewById(R.id.overScrollableBouncyScrollView)
val Activity.scrollViewContainer: LinearLayout get() = findViewById(R.id.scrollViewContainer)
val Activity.categoryFullScreenCircleRectImageView: TransitionImageView get() = findViewById(R.id.categoryFullScreenCircleRectImageView)
val Activity.categoryHeaderCardView: CardView get() = findViewById(R.id.categoryHeaderCardView)
val Activity.categoryHeaderNameTextView: TextView get() = findViewById(R.id.categoryHeaderNameTextView)
val Activity.wordsNrHeaderTextView: TextView get() = findViewById(R.id.wordsNrHeaderTextView)
val Activity.phrasesNrHeaderTextView: TextView get() = findViewById(R.id.phrasesNrHeaderTextView)
val Activity.estimatedTimeHeaderTextView: TextView get() = findViewById(R.id.estimatedTimeHeaderTextView)
val Activity.headerCategoryProgressBar: ProgressBar get() = findViewById(R.id.headerCategoryProgressBar)
val Activity.categoryCompleteCheckmarkView: ImageView get() = findViewById(R.id.categoryCompleteCheckmarkView)
val Activity.categoryLearningUnitsRecyclerView: RecyclerView get() = findViewById(R.id.categoryLearningUnitsRecyclerView)
