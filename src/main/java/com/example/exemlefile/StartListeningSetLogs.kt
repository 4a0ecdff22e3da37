/*
 * Copies the activity's stored log text into its log text view.
 */
package com.example.exemlefile

import kotlinx.coroutines.CoroutineScope

suspend fun startListeningSetLogs(activity: MainActivity, scope: CoroutineScope) {
    activity.Logsview.text = activity.logsviewText
}
