/*
 * Checks the update flow against a storage server whose container URL comes from the UPDATE_URL
 * environment variable. start clears FileProvider's cached roots and stores a container URL in the
 * app's settings before the activity is built, so the check made at start uses it. dialogShown
 * polls for a dialog that is showing with a given title. The cases cover an update offered,
 * downloaded and handed to the installer, the same version, and a server that cannot be reached.
 */
package com.example.exemlefile

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.Phone

/** Runs against Azure Blob Storage's emulator, which stubs/azure/serve.sh starts and names in UPDATE_URL. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    /**
     * The !! makes every test fail at construction when UPDATE_URL is not set.
     */
    private val updates = System.getenv("UPDATE_URL")!!
    private val settings = RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.SETTINGS, Context.MODE_PRIVATE)

    private fun start(containerUrl: String): MainActivity {
        forgetFileProviderRoots()
        // commit() writes synchronously, so the URL is in place before the activity reads it.
        settings.edit().putString(MainActivity.UPDATE_URL, containerUrl).commit()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun dialogShown(title: String) = Phone.runUntil {
        ShadowAlertDialog.getLatestAlertDialog()?.let { it.isShowing && shadowOf(it).title == title } == true
    }

    @Test
    fun aNewerVersionIsShownDownloadedAndHandedToTheInstaller() {
        val activity = start(updates)
        assertTrue(dialogShown("Update Available"))
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var install: Intent? = null
        // Keeps the first started activity, the installer intent, from inside the polling lambda.
        assertTrue(Phone.runUntil { shadowOf(activity).nextStartedActivity?.also { install = it } != null })
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertEquals("content://com.example.exemlefile.fileprovider/files/exemlefile-2.apk", install!!.data.toString())
        // The downloaded file must be exactly 3 * 1024 * 1024 = 3145728 bytes.
        assertEquals(3 * 1024 * 1024L, File(activity.filesDir, "exemlefile-2.apk").length())
    }

    @Test
    fun theSameVersionShowsNoUpdatesOnlyWhenAskedByHand() {
        // The last path segment becomes "current", a container where the test expects no newer
        // version.
        val activity = start(updates.replaceAfterLast('/', "current"))
        // The check at start records LAST_UPDATE_CHECK but shows no dialog; No Updates appears
        // only after versionNO is clicked.
        assertTrue(Phone.runUntil { settings.getString(MainActivity.LAST_UPDATE_CHECK, null) != null })
        assertTrue(ShadowAlertDialog.getShownDialogs().none { shadowOf(it as AlertDialog).title == "No Updates" })
        activity.findViewById<android.view.View>(R.id.versionNO).performClick()
        assertTrue(dialogShown("No Updates"))
    }

    @Test
    fun anUnreachableServerShowsTheErrorAndKeepsTheLastCheck() {
        // The port becomes 9, where the test expects nothing to answer.
        start(updates.replace(Regex(":\\d+/"), ":9/"))
        assertTrue(dialogShown("Update Error"))
        // A failed check leaves LAST_UPDATE_CHECK unset.
        assertNull(settings.getString(MainActivity.LAST_UPDATE_CHECK, null))
    }
}
