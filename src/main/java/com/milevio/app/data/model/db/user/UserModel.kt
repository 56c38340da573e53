/*
 * A user's state, held as one integer by MondlyUserManager.
 */
package com.milevio.app.data.model.db.user

data class UserModel(val state: Int)
