/*
 * Keeps the current user model in a single eagerly built instance, and getInstance always returns
 * that same object.
 */
package com.milevio.app.data.manager

import com.milevio.app.data.model.db.user.UserModel

/**
 * Holds the signed-in user. Sign-in is a service that this program does not have, so the user
 * stays null (signed out) unless a caller sets one.
 */
class MondlyUserManager private constructor() {
    var userMemoryDataModel: UserModel? = null

    companion object {
        private val instance = MondlyUserManager()

        fun getInstance() = instance
    }
}
