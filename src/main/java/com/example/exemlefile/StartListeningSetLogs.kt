package com.example.exemlefile

import coroutines.w

suspend fun startListeningSetLogs(activity: MainActivity, handler: w) {
    // Copies the activity's current log text into the Logsview.
    activity.Logsview.text = activity.getLogsviewText()
}
