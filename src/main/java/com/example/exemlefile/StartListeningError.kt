/*
 * Handles a receive failure by showing a short toast with the exception message, then closing the
 * connection.
 */
package com.example.exemlefile

import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import java.io.IOException

suspend fun startListeningError(activity: MainActivity, scope: CoroutineScope, e: IOException) {
    if (activity.BluetoothConnected) { // Only show error if we were actually connected
        Toast.makeText(activity, "Error receiving data: ${e.message}", Toast.LENGTH_SHORT).show()
    }
    // Sits outside the check, so the connection is closed even when no toast is shown.
    activity.closeConnection()
}
