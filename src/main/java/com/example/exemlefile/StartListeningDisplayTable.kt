package com.example.exemlefile

import coroutines.w

suspend fun startListeningDisplayTable(activity: MainActivity, handler: w) {
    // Redraws the radar logs table from the activity's state.
    activity.displayRadarLogsTable()
}
