/*
 * Checks the main screen on a plain start, with no Session or sign: every section is visible, the
 * beacon chip and the switch have the expected widget types, and the device log opens only when
 * textView2 is clicked.
 */
package com.example.exemlefile

import android.view.View
import android.widget.Switch
import com.google.android.material.chip.Chip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun opensWithEverySectionAndItsViews() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for (id in listOf(R.id.VMSlayout, R.id.RadarLayout, R.id.RadarReportsLayout, R.id.ABfrontLayout, R.id.ABbackLayout)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
        }
        assertTrue(activity.findViewById<View>(R.id.ABBackBeacon1) is Chip)
        assertTrue(activity.findViewById<View>(R.id.VMSSwitch) is Switch)
        // The log section starts GONE, so it takes no space until textView2 is clicked.
        assertEquals(View.GONE, activity.DeviceLogsLayout.visibility)
        activity.findViewById<View>(R.id.textView2).performClick()
        assertEquals(View.VISIBLE, activity.DeviceLogsLayout.visibility)
    }
}
