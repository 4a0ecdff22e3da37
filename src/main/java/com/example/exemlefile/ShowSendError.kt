/*
 * Shows a short toast with the IOException message after sending data fails.
 */
package com.example.exemlefile

import android.widget.Toast

import kotlinx.coroutines.CoroutineScope

import java.io.IOException

suspend fun CoroutineScope.showSendError(activity: MainActivity, e: IOException) {
    Toast.makeText(activity, "Failed to send data: ${e.message}", Toast.LENGTH_SHORT).show()
}
