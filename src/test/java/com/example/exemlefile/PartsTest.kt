/*
 * Checks separate pieces in isolation: the state holder's stored value and sequence counter, the
 * asynchronous main handler and callback removal, byte-line parsing and hex formatting,
 * arrow-board command framing, and text drawn into a colour byte array. Private fields are read
 * through field.
 */
package com.example.exemlefile

import android.os.Handler
import android.os.Looper
import android.graphics.Paint
import android.graphics.Typeface
import app.state.NullMarker
import app.state.StateFlowImpl
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ui.frame.CallbackRunnable
import ui.frame.MainHandler
import ui.frame.MainHandlerCompat
import ui.frame.RemoveCallbackAction

@RunWith(RobolectricTestRunner::class)
class PartsTest {
    /**
     * getDeclaredField finds only fields declared on the object's own class, not inherited ones.
     */
    private fun field(target: Any, name: String): Any? =
        target.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(target)

    @Test
    fun stateKeepsANewValueNullAsMarkerAndEndsItsSequenceEven() {
        val state = StateFlowImpl<String?>("a")
        state.update("b")
        assertEquals("b", field(state, "_state"))
        // One change moves sequence to 2, the same value again leaves it at 2, and the change to
        // null moves it to 4, so each real change adds 2 and leaves it even.
        assertEquals(2, field(state, "sequence"))
        state.update("b")
        assertEquals(2, field(state, "sequence"))
        state.update(null)
        // A null value is kept as the NullMarker object rather than as null.
        assertSame(NullMarker, field(state, "_state"))
        assertEquals(4, field(state, "sequence"))
    }

    @Test
    fun mainHandlerIsAsynchronousAndARemovedCallbackDoesNotRun() {
        val handler = MainHandlerCompat.createMainHandler(Looper.getMainLooper())
        // mAsynchronous is a private field of Handler; true means the messages it posts are
        // asynchronous.
        assertTrue(field(handler, "mAsynchronous") as Boolean)
        assertSame(Looper.getMainLooper(), handler.looper)
        var ran = false
        val callback = CallbackRunnable { ran = true }
        handler.postDelayed(callback, 100)
        // The callback is removed before its 100 ms delay. Running the looper a full second
        // afterwards must still leave it unrun.
        RemoveCallbackAction(MainHandler(handler), callback).invoke(null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(ran)
    }

    @Test
    fun byteLinesParseAndHexHasTwoDigits() {
        // Comma-separated values parse as signed bytes; 300 is outside the byte range and throws
        // NumberFormatException.
        assertArrayEquals(byteArrayOf(1, -2, 3), ParseByteLine("1,-2,3"))
        assertThrows(NumberFormatException::class.java) { ParseByteLine("1,300") }
        // Each byte is formatted as two lowercase hex digits of its unsigned value: 15 gives 0f
        // and -16 gives f0.
        assertEquals("0f f0", byteArrayOf(15, -16).joinToString(" ", transform = StartListeningReceivedMessage))
    }

    @Test
    fun arrowBoardLetterCommandsAreFramedWithSizeAndChecksum() {
        val protocol = VMSprotocol().apply { PatternsBack = abPatterns.WigWag }
        for ((command, letter, data) in listOf(
            Triple(CommandTypeEnum.AB_POWER_P, 'P', listOf(1)), Triple(CommandTypeEnum.AB_UP_U, 'U', listOf(1)),
            Triple(CommandTypeEnum.AB_DOWN_D, 'D', listOf(1)), Triple(CommandTypeEnum.AB_BEACON_W, 'W', listOf()),
            Triple(CommandTypeEnum.AB_SEQUENCE_Q, 'Q', listOf(4)),
        )) {
            // The body is two fixed bytes, the letter, the data length and the data. The checksum
            // is the complement of the body's sum in 8 bits. For P with data 1 the sum is 82 + 67
            // + 80 + 1 + 1 = 231, and 255 - 231 gives 24.
            val body = listOf(82, 67, letter.code, data.size) + data
            val expected = listOf(0x7B) + body + listOf(body.sum().inv() and 0xFF, 0x7D)
            assertEquals(expected.map { it.toByte() }, protocol.getCommandByteData(command).toList())
        }
    }

    @Test
    fun textBecomesBlocksOfEachLinesColourWhereItsCharactersStand() {
        val pixels = VMSImageConverter().textToColorByteArray(arrayOf("AB", "C"), 8f, arrayOf(1, 2), 30, 40)
        // The width of one monospace character at size 8, cut to whole pixels, marks where columns
        // of text end.
        val width = Paint().apply { textSize = 8f; typeface = Typeface.MONOSPACE }.measureText("A").toInt()
        // The pixels are stored row by row, 30 columns to a row.
        val at = { row: Int, col: Int -> pixels[row * 30 + col].toInt() }
        assertEquals(1, at(8, 0))
        assertEquals(1, at(20, 2 * width - 1))
        assertEquals(0, at(8, 2 * width))
        assertEquals(2, at(21, 0))
        assertEquals(0, at(21, width))
        assertEquals(0, at(7, 0))
    }
}
