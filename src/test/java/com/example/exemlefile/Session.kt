package com.example.exemlefile

import android.net.Uri
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import stubs.Phone
import stubs.SignStandIn

/** The app started as the launcher starts it, with [sign] paired; [connect] connects them as a user does. */
class Session(val sign: SignStandIn = SignStandIn()) {
    val activity: MainActivity

    init {
        Phone.grantBluetooth()
        sign.pair()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** The folder that the system folder picker hands back. */
    var folder: Uri? = null

    fun tap(vararg actions: String) = actions.forEach { Phone.tap(activity, it, folder) }

    fun connect(): MainActivity {
        sign.start()
        tap("seachDevices", "device_list:0", "ConnectBUT")
        assertTrue(Phone.runUntil { activity.VMSprotocol.Statusfound })
        return activity
    }
}
