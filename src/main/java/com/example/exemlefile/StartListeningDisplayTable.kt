/*
 * Suspending hook that asks the activity to draw its radar logs table.
 */
package com.example.exemlefile

import kotlinx.coroutines.CoroutineScope

suspend fun startListeningDisplayTable(activity: MainActivity, scope: CoroutineScope) {
    activity.displayRadarLogsTable()
}
