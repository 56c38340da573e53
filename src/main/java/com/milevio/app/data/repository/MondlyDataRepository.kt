/*
 * Wraps the user's stored state. Languages, list state, one-time flags and a generated user id
 * live in shared preferences, while finished units go into a SQLite table with one row per
 * language, unit, type and day. getLearnedTexts joins those rows with ResourceDatabase to get the
 * learned words, which computeAllBrainTextResourcesForCurrentTargetLanguage caches in
 * brainTextResources for the brain view. syncUserData sends every local row and stores what comes
 * back through the same duplicate-ignoring insert.
 */
package com.milevio.app.data.repository

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.milevio.app.data.contract.BrainTextResourcesComputedListener
import com.milevio.app.data.db.ResourceDatabase
import com.milevio.app.data.model.db.user.LearningUnitProgress
import com.milevio.app.data.model.memory.Language
import com.milevio.app.data.model.memory.LessonsScrollState
import com.milevio.app.data.remote.UserDataSyncServer
import java.util.UUID

/**
 * The user's data: settings and flags in shared preferences, finished learning units in SQLite.
 */
class MondlyDataRepository(private val context: Context) {

    private val prefs = context.getSharedPreferences("mondly_data", Context.MODE_PRIVATE)
    private val database = UserDatabase(context)
    val resourceDatabase: ResourceDatabase get() = ResourceDatabase.getInstance(context)

    /**
     * Stored by enum name. An unset value reads as ENGLISH, and a stored name the enum lacks makes
     * valueOf throw.
     */
    var motherLanguage: Language
        get() = Language.valueOf(prefs.getString("mother_language", Language.ENGLISH.name)!!)
        set(value) = prefs.edit().putString("mother_language", value.name).apply()

    /**
     * Same scheme as motherLanguage, but it defaults to SPANISH.
     */
    var targetLanguage: Language
        get() = Language.valueOf(prefs.getString("target_language", Language.SPANISH.name)!!)
        set(value) = prefs.edit().putString("target_language", value.name).apply()

    /** Stored as one '1'/'0' character per category. A new user has no expanded positions and no scroll position. */
    var lessonsScrollState: LessonsScrollState
        get() = LessonsScrollState(
            prefs.getString("lessons_expanded", "")!!.map { it == '1' }.toBooleanArray(),
            prefs.getInt("lessons_scroll_position", -1)
        )
        set(value) = prefs.edit()
            .putString("lessons_expanded", value.expandedPositions?.joinToString("") { if (it) "1" else "0" } ?: "")
            .putInt("lessons_scroll_position", value.scrollPosition).apply()

    /**
     * Reads false until a caller stores true, and nothing in this class sets it back.
     */
    var isMigrationFromHybridExpandedListFinished: Boolean
        get() = prefs.getBoolean("migration_hybrid_expanded_list_finished", false)
        set(value) = prefs.edit().putBoolean("migration_hybrid_expanded_list_finished", value).apply()

    var isCoachmarkFirstLessonsDone: Boolean
        get() = prefs.getBoolean("coachmark_first_lessons_done", false)
        set(value) = prefs.edit().putBoolean("coachmark_first_lessons_done", value).apply()

    var isCoachmarkFirstStatisticsDone: Boolean
        get() = prefs.getBoolean("coachmark_first_statistics_done", false)
        set(value) = prefs.edit().putBoolean("coachmark_first_statistics_done", value).apply()

    /** The key under which the sync server keeps this user's progress. */
    val userId: String
        get() = prefs.getString("user_id", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("user_id", it).apply() }

    /** The learned words of the target language, filled by computeAllBrainTextResourcesForCurrentTargetLanguage. */
    var brainTextResources: List<String> = emptyList()
        /**
         * Only computeAllBrainTextResourcesForCurrentTargetLanguage writes it. It stays empty
         * until that runs, and it keeps the old words after targetLanguage changes until that runs
         * again.
         */
        private set

    /** Finished units of one language, or of every language when null. */
    fun getProgress(language: Language? = null): List<LearningUnitProgress> {
        // Rows come ordered by the date text, and with yyyy-MM-dd values that order is
        // chronological.
        val cursor = if (language == null) database.readableDatabase.query(TABLE, null, null, null, null, null, "date")
        else database.readableDatabase.query(TABLE, null, "language = ?", arrayOf(language.code), null, null, "date")
        // use closes the cursor even if reading a row throws.
        return cursor.use {
            // Column indexes follow the CREATE TABLE order, with 0 being _id, so reordering the
            // table's columns would shift every read here.
            generateSequence { if (it.moveToNext()) it else null }.map { c ->
                LearningUnitProgress(c.getString(1), c.getInt(2), c.getString(3), c.getString(4), c.getInt(5), c.getInt(6))
            }.toList()
        }
    }

    /** Stores rows; a row already stored (same language, unit, type and day) is kept once. */
    fun addProgress(rows: List<LearningUnitProgress>) {
        rows.forEach {
            // UNIQUE(language, unit_id, unit_type, date) together with CONFLICT_IGNORE makes a
            // repeat of the same unit on the same day a no-op. The first row's minutes and points
            // are kept.
            database.writableDatabase.insertWithOnConflict(TABLE, null, ContentValues().apply {
                put("language", it.language); put("unit_id", it.unitId); put("unit_type", it.unitType)
                put("date", it.date); put("minutes", it.minutes); put("points", it.points)
            }, SQLiteDatabase.CONFLICT_IGNORE)
        }
    }

    /** The distinct words (or phrases) of the units of a language that the user has finished at least once. */
    fun getLearnedTexts(language: Language, phrases: Boolean = false): List<String> {
        // Each row becomes a pair of unit id and type text, so rows for unit 7 on two different
        // days collapse into one pair. The match below compares against LearningUnitType.name, so
        // a row counts only if unitType holds the enum name.
        val finished = getProgress(language).map { it.unitId to it.unitType }.toSet()
        return resourceDatabase.texts(resourceDatabase.units.filter { (it.id to it.type.name) in finished }, language, phrases)
    }

    /**
     * Runs synchronously on the caller's thread and reads SQLite and the content between the two
     * callbacks, so the started callback always comes before the finished one.
     */
    fun computeAllBrainTextResourcesForCurrentTargetLanguage(listener: BrainTextResourcesComputedListener) {
        listener.onBrainLoadingResourcesStarted()
        brainTextResources = getLearnedTexts(targetLanguage)
        listener.onBrainLoadingResourcesFinished()
    }

    /**
     * Exchanges progress with the sync server: rows the server lacks are sent, rows it holds that
     * this device lacks are stored here. The flags ask for the heavier steps of a full sync
     * (downloads, merges, reviews, data modules), which this program does not have.
     */
    fun syncUserData(context: Context, initializeWithForceAppAudioAndTextDownload: Boolean, checkMergeLastFinishedLessons: Boolean, checkToDoReviewSync: Boolean, checkMondlyDataModules: Boolean) {
        // getProgress() with no language reads the rows of every language, so all of them are
        // sent, not only the target language.
        addProgress(UserDataSyncServer.sync(userId, getProgress()))
    }

    /**
     * Version 1 schema. onCreate runs only when the database file does not exist yet.
     */
    private class UserDatabase(context: Context) : SQLiteOpenHelper(context, "mondly_user.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE $TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT, language TEXT NOT NULL, unit_id INTEGER NOT NULL, unit_type TEXT NOT NULL, date TEXT NOT NULL, minutes INTEGER NOT NULL, points INTEGER NOT NULL, UNIQUE(language, unit_id, unit_type, date))")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    private companion object {
        const val TABLE = "learning_unit_progress"
    }
}
