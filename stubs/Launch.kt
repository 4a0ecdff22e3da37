package stubs

import android.content.Context
import com.example.exemlefile.MainActivity
import com.example.exemlefile.VMSImageConverter
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * STAND-IN for the phone's launcher (the app's host is Robolectric): starts MainActivity with the
 * sign's stand-in paired and the sample folder behind the system folder picker, runs the user's
 * actions given in -Dtaps (comma-separated, see [Phone.tap]), then writes a screenshot under
 * target/ and prints its path and what the sign's stand-in holds. The environment's UPDATE_URL
 * sets the update container's URL.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w420dp-h860dp")
class Launch {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val settings = app.getSharedPreferences(MainActivity.SETTINGS, Context.MODE_PRIVATE).edit()
        System.getenv("UPDATE_URL")?.let { settings.putString(MainActivity.UPDATE_URL, it) }
        settings.commit()
        val samples = File("src/test/resources/samples").absoluteFile
        val folder = FolderProvider.serve(samples)

        Phone.grantBluetooth()
        val sign = SignStandIn()
        sign.pair()
        sign.frames.clear()
        sign.frames.add(VMSImageConverter().ConvertFrameFromVMSfile(File(samples, "stop.vms").readBytes()))
        for (i in 1..30) sign.addRecord(2026, 12, 1, 8, i, 0, 40 + i, 50, if (i % 2 == 0) 'A' else 'R', "51.50000", "-0.12000")
        sign.start()

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Phone.runUntil(1) { false }
        for (action in System.getProperty("taps", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }) {
            println("tap $action")
            Phone.tap(activity, action, folder)
            ShadowToast.getTextOfLatestToast()?.let { println("  toast: $it") }
            ShadowToast.reset()
            generateSequence { shadowOf(activity).nextStartedActivity }.forEach { println("  started: $it ${it.extras?.let { e -> e.keySet().associateWith { k -> e.get(k) } } ?: ""}") }
        }
        println("Screenshot: " + Phone.screenshot(activity, "screen"))
        println(
            "Sign stand-in: on=${sign.on} actuator=${sign.actuator} patterns front/back=${sign.patternFront}/${sign.patternBack}" +
                " beacons=${sign.beacons} lights=${sign.workLights} frames=${sign.frames.size}" +
                " radar frames=${sign.radarFrames.size} radar=${sign.radar.toList()} user=${sign.userName}" +
                " rendering=${sign.rendering} records read=${sign.recordsRead}; received ${sign.received.distinct()}"
        )
        sign.stop()
    }
}
