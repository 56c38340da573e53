/*
 * Parses the content JSON once into nested Category and Unit objects, whose texts are maps from
 * language code to text, and answers lookups over them. getInstance reads assets/content.json into
 * a lazily created process-wide instance, and every later call returns that same one. Parsing
 * happens in the constructor. A missing key therefore throws JSONException at that point, and an
 * unknown enum name makes valueOf throw IllegalArgumentException.
 */
package com.milevio.app.data.db

import android.content.Context
import com.milevio.app.data.model.memory.Language
import com.milevio.shared.data.model.LearningUnitType
import com.milevio.shared.presentation.model.lessons.category.CategoryKind
import org.json.JSONArray
import org.json.JSONObject

/**
 * The shipped content (assets/content.json): the courses, the categories and their learning
 * units, with every text per language code.
 */
class ResourceDatabase(json: JSONObject) {

    class Unit(val id: Int, val type: LearningUnitType, val title: Map<String, String>, val words: List<Map<String, String>>, val phrases: List<Map<String, String>>)

    class Category(val id: Int, val kind: CategoryKind, val slug: String, val title: Map<String, String>, val image: String, val color: String, val level: Int, val estimatedTime: Int, val premium: Boolean, val units: List<Unit>)

    val courses: List<Language> = json.getJSONArray("courses").strings().map { Language.valueOf(it) }

    val categories: List<Category> = json.getJSONArray("categories").objects().map { c ->
        Category(c.getInt("id"), CategoryKind.valueOf(c.getString("kind")), c.getString("slug"), c.getJSONObject("title").texts(),
            c.getString("image"), c.getString("color"), c.getInt("level"), c.getInt("estimatedTime"), c.getBoolean("premium"),
            c.getJSONArray("units").objects().map { u ->
                Unit(u.getInt("id"), LearningUnitType.valueOf(u.getString("type")), u.getJSONObject("title").texts(),
                    u.getJSONArray("words").objects().map { it.texts() }, u.getJSONArray("phrases").objects().map { it.texts() })
            })
    }

    /**
     * Rebuilt from categories on every read, in category order and then unit order, so a caller
     * that loops over it should keep the result.
     */
    val units: List<Unit> get() = categories.flatMap { it.units }

    fun findUnit(id: Int, type: LearningUnitType): Unit? = units.firstOrNull { it.id == id && it.type == type }

    /** The distinct words (or phrases) of the units in the given language. */
    fun texts(units: List<Unit>, language: Language, phrases: Boolean = false): List<String> =
        units.flatMap { unit -> (if (phrases) unit.phrases else unit.words).mapNotNull { it[language.code] } }.distinct()

    /** The text in the given language, English when the content lacks it. */
    fun text(texts: Map<String, String>, language: Language): String = texts[language.code] ?: texts[Language.ENGLISH.code] ?: ""

    companion object {
        /**
         * Volatile so that the unlocked read in getInstance sees a fully built instance.
         */
        @Volatile
        private var instance: ResourceDatabase? = null

        fun getInstance(context: Context): ResourceDatabase = instance ?: synchronized(this) {
            // Uses the application context, so the cached instance holds no screen. The second
            // null check inside the lock stops two threads from parsing the file twice.
            instance ?: ResourceDatabase(JSONObject(context.applicationContext.assets.open("content.json").bufferedReader().use { it.readText() }))
                .also { instance = it }
        }

        private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }
        private fun JSONArray.strings() = (0 until length()).map { getString(it) }
        /**
         * Turns an object such as {"en":"cat","es":"gato"} into a map from language code to text.
         */
        private fun JSONObject.texts() = keys().asSequence().associateWith { getString(it) }
    }
}
