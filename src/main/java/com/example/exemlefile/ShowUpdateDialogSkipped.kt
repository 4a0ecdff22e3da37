/*
 * Callback that only writes a debug log entry saying the user skipped the update.
 */
package com.example.exemlefile

import android.content.ContentValues.TAG
import android.util.Log

class ShowUpdateDialogSkipped : (() -> Unit) {
    override fun invoke() {
        Log.d(TAG, "User skipped update")
    }

}
