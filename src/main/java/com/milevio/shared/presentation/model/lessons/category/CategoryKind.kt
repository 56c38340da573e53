/*
 * Category kinds, each carrying a fixed integer id.
 */
package com.milevio.shared.presentation.model.lessons.category

enum class CategoryKind(val id: Int) {
    STANDARD(0),
    DAILY(1),
    COURSE(2)
}
