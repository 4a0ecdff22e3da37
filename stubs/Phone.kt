package stubs

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import java.io.File
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * STAND-IN for the phone around the app under Robolectric (the app's host): it grants what the
 * user grants, runs the main looper while the app's threads work, taps views by their id's name,
 * answers the system folder picker with a folder, and takes screenshots.
 */
object Phone {
    fun grantBluetooth() {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
    }

    /**
     * Runs the main looper until [done] holds or about [seconds] of real time pass; the looper's
     * clock (System.currentTimeMillis here too) goes on twice as fast.
     */
    fun runUntil(seconds: Int = 20, done: () -> Boolean): Boolean {
        repeat(seconds * 20) {
            if (done()) return true
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        return done()
    }

    private fun id(activity: Activity, name: String) = activity.resources.getIdentifier(name, "id", activity.packageName)

    fun view(activity: Activity, name: String): View = activity.findViewById(id(activity, name))

    /**
     * One user action: `Name` taps the view, `Name:N` taps row N of a list, `Name:N/Child` taps the
     * view Child in row N, `Name=text` types into it, `dialog:positive` or `dialog:negative` taps a button of the newest dialog, `wait:S` waits.
     * A folder picker that the app opened is answered with [folder].
     */
    fun tap(activity: Activity, action: String, folder: Uri? = null) {
        val (name, arg) = action.split(':', '=', limit = 2).let { it[0] to it.getOrNull(1) }
        when {
            name == "wait" -> runUntil(arg!!.toInt()) { false }
            name == "dialog" -> (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(
                if (arg == "positive") DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE
            ).performClick()
            '=' in action -> (view(activity, name) as TextView).text = arg
            arg != null && '/' in arg -> (view(activity, name) as AdapterView<*>).let {
                val row = it.adapter.getView(arg.substringBefore('/').toInt(), null, it)
                row.findViewById<View>(id(activity, arg.substringAfter('/'))).performClick()
            }
            arg != null -> (view(activity, name) as AdapterView<*>).let {
                it.performItemClick(it, arg.toInt(), arg.toLong())
            }
            else -> view(activity, name).performClick()
        }
        val picker = shadowOf(activity).nextStartedActivityForResult
        if (folder != null && picker?.intent?.action == Intent.ACTION_OPEN_DOCUMENT_TREE) {
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(folder))
        }
        runUntil(1) { false }
    }

    /** Draws the activity's window into a PNG under target/ and returns the file. */
    fun screenshot(activity: Activity, name: String): File {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/$name.png").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
