/*
 * Downloads the update file, sending each progress value to a progress bar and a percentage label,
 * and returns the downloaded file.
 */
package com.example.exemlefile

import android.widget.ProgressBar
import android.widget.TextView

import kotlinx.coroutines.CoroutineScope

import java.io.File

suspend fun CoroutineScope.downloadApkFile(
    activity: MainActivity,
    updateInfo: AzureUpdateInfo,
    progressBar: ProgressBar,
    progressText: TextView
): File {
    return activity.azureUpdateChecker.downloadUpdate(updateInfo) { progress ->
        progressBar.progress = progress
        // A progress value of 40 shows "Downloading update... 40%".
        progressText.text = "Downloading update... ${progress}%"
    }
}
