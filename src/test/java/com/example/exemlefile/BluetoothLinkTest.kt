/*
 * Runs the app's Bluetooth link end to end under Robolectric. Each test builds a Session, which
 * pairs the sign before MainActivity starts, then taps views by id through Phone and waits with
 * Phone.runUntil until the UI or the sign's recorded state matches. The tests cover the device
 * list, connecting and disconnecting, the status display, the frame-by-frame preview and the
 * device log. They also feed raw bytes to check VMSprotocol's CRC, sequence, escaping and
 * split-read handling. @After stops the sign after each test.
 */
package com.example.exemlefile

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.chip.Chip
import java.io.File
import java.io.IOException
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.Phone
import stubs.SignStandIn

@RunWith(RobolectricTestRunner::class)
class BluetoothLinkTest {
    /**
     * JUnit makes a new instance of the class for each test method, so each test gets its own
     * Session and a freshly started activity with the sign paired.
     */
    private val session = Session()
    private val activity = session.activity

    @After
    fun stopSign() = session.sign.stop()

    /**
     * Works for buttons and labels alike, since Button extends TextView; it returns the view's
     * current text as a String.
     */
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun listsTheBondedSignAndKeepsItForTheNextStart() {
        // A device row's text is the device name and its address, joined by a newline.
        session.tap("seachDevices")
        val rows = activity.findViewById<ListView>(R.id.device_list).adapter
        assertEquals("VMS stand-in\n00:11:22:33:44:55", rows.getItem(0))
        // A second activity, built from scratch with no search tapped, still lists one device, so
        // the list is kept into the next start.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(1, again.findViewById<ListView>(R.id.device_list).adapter.count)
    }

    @Test
    fun connectsAndShowsTheSignsStatus() {
        // With one beacon set on the sign, the first back-beacon chip must be checked once the
        // status has been decoded.
        session.sign.beacons = 1
        session.connect()
        assertEquals("Disconnect", text(R.id.ConnectBUT))
        assertEquals("Bat : 12.5 V", text(R.id.Voltage))
        assertEquals("Light_I :40", text(R.id.Lightsensor))
        assertTrue(activity.findViewById<Chip>(R.id.ABBackBeacon1).isChecked)
        assertTrue(activity.findViewById<Chip>(R.id.ABDOWN).isChecked)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ARROWESlogo).visibility)
        // Tapping the same button again while connected disconnects and puts the Connect label
        // back.
        session.tap("ConnectBUT")
        assertFalse(activity.BluetoothConnected)
        assertEquals("Connect", text(R.id.ConnectBUT))
    }

    @Test
    fun showsTheSignsCurrentMessageFrameByFrame() {
        // The file is used as raw 1024-byte frames, and its first two are loaded on the sign so
        // that its current message has exactly two frames.
        val file = File("src/test/resources/samples/roadworks.vms").readBytes()
        session.sign.frames.clear()
        for (frame in 0..1) {
            session.sign.frames.add(VMSImageConverter().ConvertFrameFromVMSfile(file.copyOfRange(frame * 1024, frame * 1024 + 1024)))
        }
        session.connect()
        // The expected bitmaps come from parsing the whole file the way a VMSfile is built.
        // ISO-8859-1 maps each byte to one char, so the bytes survive the String conversion.
        val expected = VMSfile("roadworks.vms", String(file, Charsets.ISO_8859_1)).apply { buildVMSdatafeed() }.thumbnails
        val image = activity.findViewById<ImageView>(R.id.VMSImageview)
        val shown = { index: Int -> (image.drawable as? BitmapDrawable)?.bitmap?.sameAs(expected[index]) == true }
        // Waiting for frame 0 and then frame 1 shows the preview steps through the message rather
        // than showing one frame.
        assertTrue(Phone.runUntil { shown(0) })
        assertTrue(Phone.runUntil { shown(1) })
    }

    @Test
    fun deviceLogShowsWhatIsSentAndWhatComesBack() {
        session.connect()
        // textView2 opens the device log section.
        session.tap("textView2")
        // Past 1000 characters the newest 1000 stay: the last line is the newest response.
        assertTrue(Phone.runUntil {
            // The log must hold both a sent GET_STATUS and, on its last line, a response, so
            // polling has to run long enough to fill it to the limit.
            text(R.id.Logsview).let {
                it.length == 1000 && it.contains("send [GET_STATUS] : 10 02 05") &&
                    it.substringAfterLast('\n').startsWith("response [GET_STATUS] : 10 02 01")
            }
        })
    }

    @Test
    fun badCrcAndOtherSequenceDecodeAsError() {
        // Uses the protocol on its own, with no activity. Requesting GET_STATUS sets
        // sequenceNumber, and a reply framed with that number decodes as GET_STATUS.
        val protocol = VMSprotocol()
        protocol.getCommandByteData(CommandTypeEnum.GET_STATUS)
        val reply = SignStandIn.framed(1, protocol.sequenceNumber, session.sign.status())
        assertEquals(CommandTypeEnum.GET_STATUS, protocol.decodedata(reply))
        // Changing one byte inside the frame no longer matches its CRC, so decoding gives ERROR.
        reply[6] = (reply[6] + 1).toByte()
        assertEquals(CommandTypeEnum.ERROR, protocol.decodedata(reply))
        // A reply that is well formed but carries the next sequence number, not the requested one,
        // is also rejected.
        val later = SignStandIn.framed(1, (protocol.sequenceNumber + 1).toByte(), session.sign.status())
        assertEquals(CommandTypeEnum.ERROR, protocol.decodedata(later))
    }

    @Test
    fun repliesSplitOverReadsOrTwoInOneReadDecodeWholeWithEscapedDles() {
        // The sign reports 16 image rows, which imgRows must hold once the configuration is
        // decoded.
        session.sign.rows = 16
        session.tap("seachDevices", "device_list:0", "ConnectBUT")
        // Waits until a request is in flight, so the sequence number read next is the one the real
        // reply has to carry.
        assertTrue(Phone.runUntil { activity.VMSprotocol.busy })
        activity.DontupdateCounter = 1000 // no poll asks again while the replies come in
        val sequence = activity.VMSprotocol.sequenceNumber
        // A reply with the previous sequence number has to be discarded, not taken as the answer.
        val stale = SignStandIn.framed(1, (sequence - 1).toByte(), session.sign.status())
        // The configuration's spare byte is chosen so that the CRC's high byte, just before DLE ETX, is 16 too.
        val reply = (0..255).map { spare ->
            SignStandIn.framed(1, sequence, session.sign.hardwareConfiguration().also { it[6] = spare.toByte() })
        }.first { it.takeLast(4) == listOf<Byte>(0x10, 0x10, 0x10, 0x03) }
        // Also requires a doubled 0x10 within the first ten bytes, so escaping is met early in the
        // frame as well as just before its end.
        assertTrue(reply.toList().subList(0, 10).windowed(2).contains(listOf<Byte>(0x10, 0x10)))
        val socket = activity.bluetoothAdapter!!.getRemoteDevice(session.sign.address).createRfcommSocketToServiceRecord(UUID.randomUUID())
        val toApp = shadowOf(socket).inputStreamFeeder
        // A stray DLE ETX comes first, at the start of the buffer.
        val all = byteArrayOf(0x10, 0x03) + stale + stale + reply
        // The first write holds the stray DLE ETX, both stale replies and only the first 8 bytes
        // of the real reply. With stale frames of n bytes, that is 2 + 2n + 8 bytes, so the real
        // reply is split across reads.
        toApp.write(all, 0, 2 + 2 * stale.size + 8)
        toApp.flush()
        Thread.sleep(300)
        // After the pause the configuration must not count as found yet, because stale frames and
        // half a frame must not set HWconfigfound.
        assertFalse(activity.VMSprotocol.HWconfigfound)
        // The remaining reply.size - 8 bytes complete the real frame.
        toApp.write(all, 2 + 2 * stale.size + 8, reply.size - 8)
        toApp.flush()
        assertTrue(Phone.runUntil { activity.VMSprotocol.HWconfigfound })
        assertEquals(16, activity.VMSprotocol.imgRows)
    }

    @Test
    fun refusedConnectionLeavesTheButtonAsItWas() {
        val socket = activity.bluetoothAdapter!!.getRemoteDevice(session.sign.address).createRfcommSocketToServiceRecord(UUID.randomUUID())
        // The exception's message, "refused", reappears in the toast checked below.
        shadowOf(socket).setConnectException(IOException("refused"))
        socket.close()
        session.tap("seachDevices", "device_list:0", "ConnectBUT")
        assertTrue(Phone.runUntil { ShadowToast.getTextOfLatestToast() == "Connection failed: refused" })
        // The condition never holds, so this waits out the full limit and gives any delayed UI
        // change time to happen before the button is checked.
        Phone.runUntil(2) { false }
        assertFalse(activity.BluetoothConnected)
        assertEquals("Connect", activity.findViewById<Button>(R.id.ConnectBUT).text.toString())
    }
}
