package com.example.exemlefile

import kotlinx.coroutines.CoroutineScope

suspend fun startListeningDisplayTable(activity: MainActivity, handler: CoroutineScope) {
    // Redraws the radar logs table from the activity's state.
    activity.displayRadarLogsTable()
}
