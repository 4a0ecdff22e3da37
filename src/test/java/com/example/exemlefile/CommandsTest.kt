/*
 * Checks that UI controls send commands to the connected sign, and that the sign's next status or
 * configuration drives the same controls back. Each test connects through Session, taps or types
 * via Phone, and waits on the sign's recorded state. Where a chip is then unset by hand, waiting
 * for it to be checked again shows that the polled status rewrites it. The last test calls
 * ListeningLoop.refreshVmsStatusUi directly to show that DontupdateCounter holds back status
 * updates.
 */
package com.example.exemlefile

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.chip.Chip
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.Phone

@RunWith(RobolectricTestRunner::class)
class CommandsTest {
    private val session = Session()
    private val activity = session.activity
    private val sign = session.sign

    @After
    fun stopSign() = sign.stop()

    private fun chip(id: Int) = activity.findViewById<Chip>(id)

    @Test
    fun switchTurnsTheSignOffAndTheNextStatusGreysItsImage() {
        session.connect()
        session.tap("VMSSwitch")
        // The tap must reach the sign and turn it off; only a later status reporting it off gives
        // the image a colour filter.
        assertTrue(Phone.runUntil { !sign.on })
        assertTrue(Phone.runUntil { activity.findViewById<ImageView>(R.id.VMSImageview).colorFilter != null })
    }

    @Test
    fun downLowersTheActuator() {
        // With actuator 0, the UP chip is the one checked after connecting.
        sign.actuator = 0
        session.connect()
        assertTrue(chip(R.id.ABUP).isChecked)
        session.tap("ABDOWN")
        assertTrue(Phone.runUntil { sign.actuator == 1 })
        // Unchecking by hand and waiting for the chip to come back shows it follows the sign's
        // status, not only the tap.
        chip(R.id.ABDOWN).isChecked = false
        assertTrue(Phone.runUntil { chip(R.id.ABDOWN).isChecked })
    }

    @Test
    fun backPatternAndBeaconReachTheSignAndComeBackInItsStatus() {
        session.connect()
        session.tap("ABBackARowL", "ABBackBeacon1")
        assertTrue(Phone.runUntil { sign.patternBack == abPatterns.Left.value && sign.beacons == 1 })
        chip(R.id.ABBackARowL).isChecked = false
        chip(R.id.ABBackBeacon1).isChecked = false
        assertTrue(Phone.runUntil { chip(R.id.ABBackARowL).isChecked && chip(R.id.ABBackBeacon1).isChecked })
    }

    @Test
    fun radarSettingsReachTheSignAndComeBackInItsConfiguration() {
        session.connect()
        // The "id=value" form types a value into a field. After RadOnOff, the sign's first radar
        // byte is expected to be 0.
        session.tap("editspeedlimit=60", "editspeedgap=7", "editoverSpeedmessage=200", "RadOnOff")
        activity.findViewById<View>(R.id.Save).performClick()
        // Emptied before the configuration is read again, the fields then show what the sign keeps.
        for (id in listOf(R.id.editspeedlimit, R.id.editoverSpeedmessage)) activity.findViewById<TextView>(id).text = ""
        // Radar bytes 1 and 3 are expected to hold the speed limit of 60 and the speed gap of 7.
        assertTrue(Phone.runUntil { sign.radar[1] == 60.toByte() && sign.radar[3] == 7.toByte() && sign.radar[0] == 0.toByte() })
        assertTrue(Phone.runUntil {
            activity.findViewById<TextView>(R.id.editspeedlimit).text.toString() == "60" &&
                activity.findViewById<TextView>(R.id.editoverSpeedmessage).text.toString() == "200"
        })
    }

    @Test
    fun newNameAndPasswordReachTheSign() {
        session.connect()
        session.tap("Password_button")
        // The password button must reveal the change layout before its fields can be filled.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.PasswordchangeLayout).visibility)
        session.tap("PCdeviceNAme=SIGN01", "PCPassword=secret", "PCRPTPass=secret", "Password_con_button")
        assertTrue(Phone.runUntil { sign.userName == "SIGN01" && sign.password == "secret" })
    }

    @Test
    fun mismatchedPasswordsOrAFieldThatIsNotANumberSendNothing() {
        session.connect()
        // PCRPTPass differs from PCPassword, so a toast is expected instead of a command.
        session.tap("Password_button", "PCdeviceNAme=SIGN01", "PCPassword=secret", "PCRPTPass=other", "Password_con_button")
        assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast())
        // A speed gap that does not parse as a number stops Save with a toast.
        session.tap("editspeedgap=fast", "Save")
        assertEquals("Speed gap is not a number", ShadowToast.getTextOfLatestToast())
        // Waits out the limit, so any command that was still sent would have reached the sign
        // before its received list is checked.
        Phone.runUntil(2) { false }
        assertFalse(sign.received.contains(CommandTypeEnum.SET_USER_PASS))
        assertFalse(sign.received.contains(CommandTypeEnum.SET_RADAR))
    }

    @Test
    fun aStatusWhileACommandIsInFlightLeavesTheChipsAsSet() {
        session.connect()
        // With the sign stopped, the command sent by the tap gets no reply.
        sign.stop()
        session.tap("ABBackARowR")
        // Sets the back pattern to Blank, as a decoded status would.
        activity.VMSprotocol.PatternsBack = abPatterns.Blank
        // The tap leaves DontupdateCounter above zero, so this refresh keeps the chip as the user
        // set it.
        ListeningLoop.refreshVmsStatusUi(activity)
        assertTrue(chip(R.id.ABBackARowR).isChecked)
        // With the counter at zero, the refresh applies Blank and unchecks the chip.
        activity.DontupdateCounter = 0
        ListeningLoop.refreshVmsStatusUi(activity)
        assertFalse(chip(R.id.ABBackARowR).isChecked)
    }
}
