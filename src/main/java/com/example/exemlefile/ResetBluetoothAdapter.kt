/*
 * Restarts the Bluetooth adapter with half-second pauses if BLUETOOTH_CONNECT is granted, then
 * posts an ActivityRunnable to the UI thread.
 */
package com.example.exemlefile

import android.Manifest
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

suspend fun CoroutineScope.resetBluetoothAdapter(activity: MainActivity) {
    delay(500)
    if (ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.BLUETOOTH_CONNECT
        ) != PackageManager.PERMISSION_GRANTED
    ) {
        // Without the permission it returns silently, skipping both the restart and the UI
        // callback.
        return
    }
    activity.bluetoothAdapter?.disable()
    delay(500)
    activity.bluetoothAdapter?.enable()

    activity.runOnUiThread(ActivityRunnable(activity, 0))
}
