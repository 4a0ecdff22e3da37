/*
 * Builds and shows AlertDialogs for an update flow: an offer that summarises an AzureUpdateInfo
 * with update and skip callbacks, a non-cancelable download progress dialog whose widgets go back
 * to the caller, and plain error and up-to-date notices. Only the offer dialog is kept in a field,
 * so dismiss() closes just that one.
 */
package com.example.exemlefile

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Simple dialogs for the update flow
 */
class AzureUpdateDialog(private val context: Context) {

    /**
     * Holds only the latest offer dialog; a second showUpdateAvailable call replaces the reference
     * without closing the earlier dialog.
     */
    private var dialog: AlertDialog? = null

    /**
     * Show update available dialog with current version info
     */
    fun showUpdateAvailable(
        currentVersion: String,
        updateInfo: AzureUpdateInfo,
        onUpdate: () -> Unit,
        onSkip: () -> Unit
    ) {
        val message = buildString {
            append("New version ${updateInfo.versionName} is available!\n\n")
            append("Current version: $currentVersion\n")
            append("New version: ${updateInfo.versionName}\n")
            append("File size: ${formatFileSize(updateInfo.fileSize)}\n")
            append("Last updated: ${formatDate(updateInfo.lastModified)}")
        }

        // The positive button's callback is wrapped with index 0 and the negative one's with 1;
        // the dialog is cancelable with no cancel listener set, so a back press runs no callback
        // given here.
        dialog = AlertDialog.Builder(context)
            .setTitle("Update Available")
            .setMessage(message)
            .setPositiveButton("Download & Install", DialogButtonListener(onUpdate, 0))
            .setNegativeButton("Later", DialogButtonListener(onSkip, 1))
            .setCancelable(true)
            .create()

        dialog?.show()
    }

    /**
     * Show download progress
     */
    fun showDownloadProgress(): Triple<AlertDialog, ProgressBar, TextView> {
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(50, 40, 50, 40)
        }

        val progressText = TextView(context).apply {
            text = "Downloading update... 0%"
            textSize = 16f
            setPadding(0, 0, 0, 20)
        }

        // The horizontal style draws a determinate bar, and with max 100 the caller sets progress
        // directly as a percentage.
        val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
            max = 100
            progress = 0
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }

        layout.addView(progressText)
        layout.addView(progressBar)

        val downloadDialog = AlertDialog.Builder(context)
            .setTitle("Downloading Update")
            .setView(layout)
            .setCancelable(false)
            .create()

        downloadDialog.show()
        // The caller must dismiss this dialog itself and update the bar and label, because it is
        // not stored in the dialog field.
        return Triple(downloadDialog, progressBar, progressText)
    }

    /**
     * Show error dialog
     */
    fun showErrorDialog(message: String) {
        AlertDialog.Builder(context)
            .setTitle("Update Error")
            .setMessage(message)
            .setPositiveButton("OK", null)
            .show()
    }

    /**
     * Show no update available
     */
    fun showNoUpdateDialog(currentVersion: String) {
        AlertDialog.Builder(context)
            .setTitle("No Updates")
            .setMessage("You are running the latest version ($currentVersion)")
            .setPositiveButton("OK", null)
            .show()
    }

    /**
     * Dismiss the update dialog if open
     */
    fun dismiss() {
        dialog?.dismiss()
    }

    companion object {
        @JvmStatic
        fun onUpdateButtonClick(onUpdate: () -> Unit, dialog: DialogInterface, which: Int) {
            // The dialog and which arguments are ignored, and only the callback runs.
            onUpdate()
        }

        @JvmStatic
        fun onSecondaryButtonClick(onSkip: () -> Unit, dialog: DialogInterface, which: Int) {
            onSkip()
        }
    }

    // Helper functions
    private fun formatFileSize(bytes: Long): String {
        // Below 1 MB it uses whole-unit integer division, so 1536 gives "1 KB"; above that it
        // shows two decimals, so 3145728 gives "3.00 MB".
        return when {
            bytes < 1024 -> "$bytes B"
            bytes < 1024 * 1024 -> "${bytes / 1024} KB"
            else -> "%.2f MB".format(bytes / (1024.0 * 1024.0))
        }
    }

    private fun formatDate(dateString: String): String {
        // If the text before the first comma is shorter than 17 characters, for example a
        // 10-character segment, substring throws and the catch returns the input unchanged.
        return try {
            // Keep the first 17 characters of the part before the first comma
            dateString.split(",").firstOrNull()?.trim()?.substring(0, 17) ?: dateString
        } catch (e: Exception) {
            dateString
        }
    }
}
