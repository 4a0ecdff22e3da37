/*
 * Covers message files: importing a folder that FolderProvider serves as the picker's result, the
 * file list and its thumbnails, and uploading files or quick text to the sign. Each test points
 * Session's folder at the samples directory, or at a prepared copy under target, before the import
 * is tapped. Uploads are compared with frames the test converts itself with VMSImageConverter, one
 * frame per 1024 bytes of file.
 */
package com.example.exemlefile

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.FolderProvider
import stubs.Phone

@RunWith(RobolectricTestRunner::class)
class MessagesTest {
    private val samples = File("src/test/resources/samples")
    private val session = Session().apply { folder = FolderProvider.serve(samples.absoluteFile) }
    private val activity = session.activity

    @After
    fun stopSign() = session.sign.stop()

    private fun importSamples() {
        session.tap("importfiles")
        // The safe call lets the wait begin before the list view has an adapter.
        assertTrue(Phone.runUntil { activity.filelistView.adapter?.count == 2 })
    }

    /**
     * Builds the row fresh from the adapter, with no view to recycle.
     */
    private fun row(index: Int): View = activity.filelistView.adapter.getView(index, null, activity.filelistView)

    private fun frames(name: String): List<ByteArray> {
        val data = File(samples, name).readBytes()
        // For example, a 2048-byte file gives frames from bytes 0 until 1024 and 1024 until 2048;
        // the integer division drops any partial frame at the end.
        return (0 until data.size / 1024).map { VMSImageConverter().ConvertFrameFromVMSfile(data.copyOfRange(it * 1024, it * 1024 + 1024)) }
    }

    @Test
    fun importsAFolderInFileNumberOrderAndReopensItAtStart() {
        importSamples()
        // stop.vms comes first even though its name sorts after roadworks.vms, so the order
        // follows the file number.
        assertEquals(listOf("stop.vms" to 1, "roadworks.vms" to 2), activity.filelist.map { it.filename to it.framecount })
        assertEquals(View.VISIBLE, activity.filelistView.visibility)
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A new activity lists the two files again on its own, with no import tapped.
        assertTrue(Phone.runUntil { again.filelist.size == 2 })
    }

    @Test
    fun thumbnailClickShowsTheNextFrame() {
        importSamples()
        val image = row(1).findViewById<ImageView>(R.id.imageView)
        // Clicking the thumbnail of the two-frame file moves it from frame 0 to frame 1.
        image.performClick()
        assertTrue((image.drawable as BitmapDrawable).bitmap.sameAs(activity.filelist[1].thumbnails[1]))
    }

    @Test
    fun aRecycledRowOfAFileWithNoFramesShowsNoImage() {
        val folder = File("target/no-frame-samples").apply { mkdirs() }
        File(samples, "stop.vms").copyTo(File(folder, "stop.vms"), overwrite = true)
        // A copy of stop.vms with its first three bytes and the three bytes at offset 6
        // overwritten is listed as a file with no frames.
        File(folder, "blank.vms").writeBytes(File(samples, "stop.vms").readBytes().also { "002".toByteArray().copyInto(it, 0); "000".toByteArray().copyInto(it, 6) })
        session.folder = FolderProvider.serve(folder.absoluteFile)
        importSamples()
        val recycled = row(0)
        assertTrue(recycled.findViewById<ImageView>(R.id.imageView).drawable is BitmapDrawable)
        // Rebinding the recycled row, which showed a bitmap, to the frameless file must clear the
        // image rather than leave the old one.
        activity.filelistView.adapter.getView(1, recycled, activity.filelistView)
        assertEquals(null, recycled.findViewById<ImageView>(R.id.imageView).drawable)
    }

    @Test
    fun uploadsAFileFrameByFrame() {
        session.connect()
        importSamples()
        row(1).findViewById<View>(R.id.selectButton).performClick()
        // The upload counts as finished when the sign holds both frames and the action bar
        // subtitle has been cleared.
        assertTrue(Phone.runUntil { session.sign.frames.size == 2 && activity.supportActionBar!!.subtitle == null })
        assertEquals(frames("roadworks.vms").map { it.toList() }, session.sign.frames.map { it.toList() })
    }

    @Test
    fun quickTextIsPreviewedAndUploaded() {
        session.connect()
        session.tap("TextL1=ROAD", "TextL2=WORKS", "TextL3=AHEAD")
        assertTrue(activity.findViewById<ImageView>(R.id.quicktextview).drawable is BitmapDrawable)
        session.tap("SendtoVMSQT")
        val lines = arrayOf("ROAD", "WORKS", "AHEAD")
        val expected = VMSImageConverter().quicktextToBitmapArray(lines, arrayOf(0, 0, 0), 56, 32)
        // The single uploaded frame is 16 bytes followed by one byte per pixel of a 56 by 32
        // image, 1808 bytes in all. Only the 1792 pixel bytes are compared.
        assertTrue(Phone.runUntil { session.sign.frames.singleOrNull()?.size == 16 + 56 * 32 })
        assertArrayEquals(expected, session.sign.frames[0].copyOfRange(16, 16 + 56 * 32))
    }

    @Test
    fun startSendsStartRendering() {
        session.connect()
        session.tap("StartButt")
        assertTrue(Phone.runUntil { session.sign.rendering })
    }

    @Test
    fun aFileWithABrokenHeaderIsLeftOutAndNamed() {
        val folder = File("target/broken-samples").apply { mkdirs() }
        samples.copyRecursively(folder, overwrite = true)
        // 1024 bytes of 'x' give a file whose header cannot be read.
        File(folder, "broken.vms").writeBytes(ByteArray(1024) { 'x'.code.toByte() })
        session.folder = FolderProvider.serve(folder.absoluteFile)
        importSamples()
        // The import still lists the two good samples, and the toast names the file that was left
        // out.
        assertEquals("Not a VMS file: broken.vms", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aSecondUploadWhileOneRunsIsRefused() {
        session.connect()
        importSamples()
        // With the sign stopped, the first upload cannot finish, so the second click arrives while
        // it still runs.
        session.sign.stop()
        row(1).findViewById<View>(R.id.selectButton).performClick()
        row(0).findViewById<View>(R.id.selectButton).performClick()
        assertTrue(Phone.runUntil { ShadowToast.getTextOfLatestToast() == "An upload is already running" })
    }

    @Test
    fun aRadarUploadUsesAddFrameRadarAllTheWay() {
        session.connect()
        importSamples()
        row(1).findViewById<View>(R.id.selectRadar).performClick()
        assertTrue(Phone.runUntil { session.sign.radarFrames.size == 2 })
        // Every frame of a radar upload goes as ADD_FRAME_RADAR and none as ADD_FRAME.
        assertFalse(session.sign.received.contains(CommandTypeEnum.ADD_FRAME))
        assertEquals(2, session.sign.received.count { it == CommandTypeEnum.ADD_FRAME_RADAR })
    }
}
