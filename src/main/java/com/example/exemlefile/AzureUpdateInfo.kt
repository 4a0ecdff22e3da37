package com.example.exemlefile

/**
 * Data class to hold Azure update information
 */
data class AzureUpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val fileName: String,
    val downloadUrl: String,
    val fileSize: Long,
    val lastModified: String
)
