/*
 * Notified once data has finished loading.
 */
package com.milevio.shared.data.callback

interface DataLoadCallback {
    fun onDataLoaded()
}
