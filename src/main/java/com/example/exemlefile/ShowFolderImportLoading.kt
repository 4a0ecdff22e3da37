/*
 * Hides the file list and shows the loading bar, first saving the folder URI as VMSFILEFOLDER
 * unless dontchangeURL is set.
 */
package com.example.exemlefile

import android.net.Uri
import android.view.View

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.showFolderImportLoading(
    dontchangeURL: Boolean,
    activity: MainActivity,
    uri: Uri
) {
    if (!dontchangeURL) {
        activity.saveSettings(activity, "VMSFILEFOLDER", uri.toString())
    }
    activity.filelistView.visibility = View.GONE
    activity.loadingBar.visibility = View.VISIBLE
}
