/*
 * Whether the user is signed in, with an integer value for each state.
 */
package com.milevio.core.common.user

enum class UserState(val value: Int) {
    ANONYMOUS(0),
    AUTHENTICATED(1)
}
