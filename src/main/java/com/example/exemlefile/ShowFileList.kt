/*
 * Binds the activity's file list to a new CustomAdapter and swaps the loading bar for the list
 * view.
 */
package com.example.exemlefile

import android.view.View

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.showFileList(activity: MainActivity) {
    val adapter = CustomAdapter(activity, activity.filelist, activity)
    activity.filelistView.adapter = adapter
    activity.loadingBar.visibility = View.GONE
    activity.filelistView.visibility = View.VISIBLE
}
