/*
 * Lets the search field ask the lessons screen to prepare search data and to run a search.
 */
package com.milevio.shared.presentation.view

import com.milevio.app.presentation.activity.MainActivity

interface LessonsScreenCallback {
    fun loadSearchData(parentActivity: MainActivity)
    fun onSearchWordEntered(parentActivity: MainActivity, userEnteredSearchWord: String)
}
