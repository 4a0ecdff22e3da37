package com.example.exemlefile

import android.content.Context
import com.google.gson.Gson
import java.io.File
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the update's description, a JSON blob named [DESCRIPTION] in an Azure Blob Storage
 * container, and downloads the APK blob that it names.
 */
class AzureUpdateChecker(private val context: Context, private val containerUrl: String) {

    private val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)

    fun checkForUpdates(): AzureUpdateInfo? =
        Gson().fromJson(URL("$containerUrl/$DESCRIPTION").readText(), AzureUpdateInfo::class.java)

    fun hasUpdate(info: AzureUpdateInfo): Boolean = info.versionCode > packageInfo.longVersionCode

    fun getCurrentVersionName(): String = packageInfo.versionName ?: ""

    /** Streams the APK into the app's files; [progress] gets the percent on the main thread. */
    suspend fun downloadUpdate(info: AzureUpdateInfo, progress: (Int) -> Unit): File =
        withContext(Dispatchers.IO) {
            val connection = URL(info.downloadUrl).openConnection()
            val total = connection.contentLengthLong.takeIf { it > 0 } ?: info.fileSize
            val file = File(context.filesDir, File(info.fileName).name)
            connection.getInputStream().use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var done = 0L
                    var shown = -1
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        done += read
                        val percent = (done * 100 / total).toInt()
                        if (percent != shown) {
                            shown = percent
                            withContext(Dispatchers.Main) { progress(percent) }
                        }
                    }
                }
            }
            file
        }

    companion object {
        const val DESCRIPTION = "update.json"
    }
}
