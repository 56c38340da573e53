/*
 * Category ids in the content, paired with their analytics index, which is one less.
 */
package com.milevio.core.ui.model.category.data

/** The content's categories: id in the content, index in the analytics. */
enum class CategoryType(val id: Int, val index: Int) {
    DAILY(1, 0),
    HELLO(2, 1),
    FOOD(3, 2),
    TRAVEL(4, 3)
}
