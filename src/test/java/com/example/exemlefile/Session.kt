package com.example.exemlefile

import android.net.Uri
import androidx.core.content.FileProvider
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import stubs.Phone
import stubs.SignStandIn

/** The app started as the launcher starts it, with [sign] paired; [connect] connects them as a user does. */
class Session(val sign: SignStandIn = SignStandIn()) {
    val activity: MainActivity

    init {
        // Each test has its own files folder, which the FileProvider cache would otherwise hide.
        forgetFileProviderRoots()
        Phone.grantBluetooth()
        // Paired before the activity starts, so its device list includes the sign.
        sign.pair()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** The folder that the system folder picker hands back. */
    var folder: Uri? = null

    fun tap(vararg actions: String) = actions.forEach { Phone.tap(activity, it, folder) }

    fun connect(): MainActivity {
        sign.start()
        tap("seachDevices", "device_list:0", "ConnectBUT")
        // Statusfound marks the first status reply, after which the link is in use.
        assertTrue(Phone.runUntil { activity.VMSprotocol.Statusfound })
        return activity
    }
}

/** FileProvider keeps the first files folder it saw; each Robolectric test has its own. */
fun forgetFileProviderRoots() {
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}
