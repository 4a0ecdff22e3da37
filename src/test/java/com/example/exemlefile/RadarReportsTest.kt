/*
 * Checks fetching radar records from the sign into the report table and exporting them as CSV.
 * holdRecords loads the sign with records, and getReports connects, asks for a count and waits
 * until the request counter reaches 0 and the sign has read records. The table then has one row
 * more than the records received, and the export writes and shares a CSV file through a chooser.
 */
package com.example.exemlefile

import android.content.Intent
import android.net.Uri
import android.widget.TableLayout
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.Phone

@RunWith(RobolectricTestRunner::class)
class RadarReportsTest {
    private val session = Session()
    private val activity = session.activity
    private val sign = session.sign

    @After
    fun stopSign() = sign.stop()

    private fun holdRecords(count: Int) {
        // Record i has minute i % 60 and speed 40 + i, so the first record's speed is 41.
        for (i in 1..count) sign.addRecord(2026, 12, 1, 8, i % 60, 5, 40 + i, 50, 'A', "51.50000", "-0.12000")
    }

    private fun getReports(count: Int) {
        session.connect()
        session.tap("Radreqcount=$count", "GetReports")
        // Waits for the request counter to reach 0 and for the sign to have read at least one
        // record.
        assertTrue(Phone.runUntil { activity.VMSprotocol.logreportrequestcounter == 0 && sign.recordsRead > 0 })
        // Lets one more interval pass so that the last replies reach the table.
        Phone.runUntil(1) { false }
    }

    private fun tableRows() = activity.findViewById<TableLayout>(R.id.tableLayout).childCount

    @Test
    fun recordsArriveTwentyFiveAtATimeAndFillTheTable() {
        holdRecords(70)
        getReports(60)
        // 60 records at 25 per request take 3 requests: 25, 25 and 10.
        assertEquals(3, sign.received.count { it == CommandTypeEnum.REQUEST_RECORDS })
        assertEquals(60, activity.VMSprotocol.radarLogsData.size)
        // The table holds one row more than the 60 records.
        assertEquals(61, tableRows())
        assertEquals(41, activity.VMSprotocol.radarLogsData[0].vehicleSpeed)
    }

    @Test
    fun exportWritesTheRecordsAsCsvAndSharesTheFile() {
        holdRecords(3)
        getReports(3)
        session.tap("radexportreport")
        val file = File(activity.filesDir, "radar_report.csv")
        val lines = file.readLines()
        assertEquals("Date,Time,Speed,Limit,Dir,Latitude,Longitude", lines[0])
        assertEquals("2026-12-01,08:01:05.000,41,50,A,51.50000,-0.12000", lines[1])
        // Each record gives one line after the header, so 3 records give 4 lines.
        assertEquals(4, lines.size)
        // The export starts a chooser whose EXTRA_INTENT is the ACTION_SEND share, carrying the
        // file as a FileProvider content URI.
        val chooser = shadowOf(activity).nextStartedActivity
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("content://com.example.exemlefile.fileprovider/files/radar_report.csv",
            share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
    }

    @Test
    fun askingForMoreThanTheSignHoldsShowsWhatItHas() {
        holdRecords(10)
        getReports(30)
        // Only the sign's 10 records arrive, plus the extra row.
        assertEquals(11, tableRows())
    }

    @Test
    fun anExportWithNoRecordsWritesNothing() {
        session.tap("radexportreport")
        // With no records fetched, the export stops at a toast and creates no file.
        assertEquals("No records to export", ShadowToast.getTextOfLatestToast())
        assertFalse(File(activity.filesDir, "radar_report.csv").exists())
    }
}
