/*
 * Holds one category, whose id matches the content id that CategoryType also gives it.
 */
package com.milevio.core.model.type

/** Categories that the screens treat specially, by content id. */
enum class CategoryCode(val id: Int) {
    HELLO(2)
}
