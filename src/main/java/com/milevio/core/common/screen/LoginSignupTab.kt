/*
 * The tabs of the login and signup screen, each with an integer value.
 */
package com.milevio.core.common.screen

enum class LoginSignupTab(val value: Int) {
    SIGNUP_TAB(0),
    LOGIN_TAB(1)
}
