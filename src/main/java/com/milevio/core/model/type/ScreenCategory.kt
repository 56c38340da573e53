/*
 * Screen category that is passed with the category-open analytics event.
 */
package com.milevio.core.model.type

enum class ScreenCategory {
    MAIN
}
