/*
 * Checks for an app update off the main thread, then closes the loading dialog and shows an
 * update, no-update or error dialog before recording when the check ran.
 */
package com.example.exemlefile

import android.app.AlertDialog
import android.content.ContentValues.TAG
import android.util.Log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.checkForAzureUpdates(
    loadingDialog: AlertDialog,
    activity: MainActivity,
    showNoUpdateDialog: Boolean
) {
    try {
        // The network check runs on the IO dispatcher, and withContext then resumes on the
        // caller's dispatcher, so the dialog calls below need a scope bound to the UI thread.
        val updateInfo = withContext(Dispatchers.IO) {
            activity.azureUpdateChecker.checkForUpdates()
        }

        loadingDialog.dismiss()
        if (updateInfo != null && activity.azureUpdateChecker.hasUpdate(updateInfo)) {
            activity.showUpdateDialog(updateInfo)
        } else {
            Log.d(TAG, "App is up to date")

            if (showNoUpdateDialog) {
                activity.updateDialog = AzureUpdateDialog(activity)
                activity.updateDialog?.showNoUpdateDialog(
                    activity.azureUpdateChecker.getCurrentVersionName()
                )
            }
        }

        // The timestamp is saved only when nothing above threw, so a failed check leaves the
        // previous value in place.
        activity.saveSettings(activity, "LAST_UPDATE_CHECK", System.currentTimeMillis().toString())

    } catch (e: Exception) {
        loadingDialog.dismiss()
        Log.e(TAG, "Error checking for updates", e)

        activity.updateDialog = AzureUpdateDialog(activity)
        activity.updateDialog?.showErrorDialog("Failed to check for updates: ${e.message}")
    }
}
