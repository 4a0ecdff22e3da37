/*
 * Receives a byte stream from the device, cuts it into DLE ETX framed packets and reacts to each
 * decoded command, while two companion helpers copy the protocol object's state into the
 * activity's views. listen alternates between two kinds of pass: a read pass appends bytes to
 * activity.accumulatedBuffer and, once an end is found, stores the packet and raises packetReady;
 * the next pass hands that packet to VMSprotocol.decodedata and dispatches on the returned
 * command. All state is shared through MainActivity: the buffer, the log text, DontupdateCounter
 * and the VMSprotocol fields. View work is moved to the main thread with withContext or
 * runOnUiThread, and the companion helpers touch views directly, so they must be called on the UI
 * thread.
 */
package com.example.exemlefile

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.chip.Chip
import java.io.IOException
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no state of its own apart from the activity; every buffer, counter and flag it reads or
 * changes lives on MainActivity or its VMSprotocol.
 */
class ListeningLoop(private val activity: MainActivity) {

    // Reads incoming data, splits it into packets ending in DLE ETX and handles each decoded command
    suspend fun listen() {
        // Raised only after completePacket has been assigned, so the non-null assertion in the
        // decode branch holds.
        var packetReady = false
        // True when a framed packet left bytes behind; they are framed before the next read.
        var leftover = false
        // Holds the bytes from the start of accumulatedBuffer up to and including the closing ETX;
        // it is replaced each time a new end is found.
        var completePacket: ByteArray? = null

        // Each read takes at most 1024 bytes, so a longer packet is put together over several read
        // passes in accumulatedBuffer.
        val buffer = ByteArray(1024)
        var bytes: Int

        try {
            while (true) {


                // A packet is decoded on the pass after it is framed; any bytes left in
                // accumulatedBuffer are framed on the pass after that, before the next read.
                if (packetReady) {
                    // Clearing busy and bluetoothretrycount happens for every received packet,
                    // before its command is known.
                    activity.VMSprotocol.busy = false
                    packetReady = false
                    activity.bluetoothretrycount = 0
                    // The command comes from decodedata, which also fills the VMSprotocol fields
                    // that the branches below and the companion helpers read.
                    val command = activity.VMSprotocol.decodedata(completePacket!!)

                    when (command) {
                        CommandTypeEnum.GET_FRAME -> {
                            // Nothing is rebuilt until FirstVMSmessageFound is set; otherwise the
                            // frame reply is ignored.
                            if (activity.VMSprotocol.FirstVMSmessageFound) {
                                // The device frame bytes are read as US-ASCII text and passed to
                                // VMSfile, which replaces activity.VMSfileMain.
                                val incTxBuffer = String(
                                    activity.VMSprotocol.deviceframe,
                                    Charsets.US_ASCII
                                )
                                // setDonotchangeImage is set to true before the rebuild and back
                                // to false after buildVMSdatafeed returns.
                                activity.setDonotchangeImage(true)
                                activity.VMSfileMain = VMSfile("file.vms", incTxBuffer)
                                activity.VMSfileMain.buildVMSdatafeed()
                                activity.setDonotchangeImage(false)
                            }
                        }

                        CommandTypeEnum.GET_STATUS -> {
                            try {
                                // Only posting the runnable is guarded here; what ActivityRunnable
                                // does with 2 is not handled in this method.
                                activity.runOnUiThread(ActivityRunnable(activity, 2))
                            } catch (e: Exception) {
                                Log.e("DisplayTask", "Error in display task", e)
                            }
                        }

                        CommandTypeEnum.GET_HWCONFIG -> {
                            try {
                                activity.runOnUiThread(ActivityRunnable(activity, 1))
                            } catch (e: Exception) {
                                Log.e("DisplayTask", "Error in display task", e)
                            }
                        }

                        CommandTypeEnum.ADD_FRAME -> {
                            // While an upload runs, the counter is 10, and refreshVmsStatusUi
                            // leaves the pattern and light chips alone until it is 0 again.
                            activity.DontupdateCounter = 10
                            // Each ADD_FRAME reply sends the next ADD_FRAME command as long as
                            // SendingVMSFileframeQueu has entries; an empty queue ends the upload
                            // by zeroing the counter and clearing the uploading flag.
                            if (activity.VMSprotocol.SendingVMSFileframeQueu.isNotEmpty()) {
                                activity.sendData(
                                    activity.VMSprotocol.getCommandByteData(
                                        CommandTypeEnum.ADD_FRAME
                                    )
                                )
                            } else {
                                activity.DontupdateCounter = 0
                                activity.setFrameuploading(false)
                            }
                        }

                        CommandTypeEnum.ADD_FRAME_RADAR -> {
                            // Works like ADD_FRAME, with the radar variant of the command sent for
                            // each reply.
                            activity.DontupdateCounter = 10
                            if (activity.VMSprotocol.SendingVMSFileframeQueu.isNotEmpty()) {
                                activity.sendData(
                                    activity.VMSprotocol.getCommandByteData(
                                        CommandTypeEnum.ADD_FRAME_RADAR
                                    )
                                )
                            } else {
                                activity.DontupdateCounter = 0
                                activity.setFrameuploading(false)
                            }
                        }

                        // RESEND, ERROR, OK and any command not listed all end an upload the same
                        // way, by clearing the uploading flag; DontupdateCounter is left as it
                        // was.
                        CommandTypeEnum.RESEND -> {
                            activity.setFrameuploading(false)

                        }

                        CommandTypeEnum.ERROR -> {
                            activity.setFrameuploading(false)
                        }

                        CommandTypeEnum.OK -> {
                            activity.setFrameuploading(false)
                        }

                        CommandTypeEnum.REQUEST_RECORDS -> {
                            // A records request is answered with RECORDS_ACK, and the table
                            // display is then started on the main thread.
                            activity.DontupdateCounter = 5
                            activity.sendData(
                                activity.VMSprotocol.getCommandByteData(
                                    CommandTypeEnum.RECORDS_ACK
                                )
                            )
                            withContext(Dispatchers.Main) {
                                startListeningDisplayTable(activity, this)
                            }
                        }

                        CommandTypeEnum.RECORDS_ACK -> {
                            activity.DontupdateCounter = 5
                            // The request counter goes down by 25 for each acknowledgement while
                            // it is above 25. For example, 60 becomes 35 and sends
                            // REQUEST_RECORDS, 35 becomes 10 and sends again, and the next
                            // acknowledgement sets it to 0 and sends nothing.
                            if (activity.VMSprotocol.logreportrequestcounter > 25) {
                                activity.VMSprotocol.logreportrequestcounter -= 25
                                activity.sendData(
                                    activity.VMSprotocol.getCommandByteData(
                                        CommandTypeEnum.REQUEST_RECORDS
                                    )
                                )
                            } else {
                                activity.VMSprotocol.logreportrequestcounter = 0
                            }
                        }

                        else -> {
                            activity.setFrameuploading(false)
                        }
                    }
                } else {
                    // The stream is read again on every read pass, so a stream replaced on the
                    // activity is picked up on the next read.
                    val inputStream = activity.inputStream
                    // If the stream is null, the loop exits quietly without calling startListeningError.
                    if (inputStream == null) break

                    // read blocks until data arrives; a result of 0 adds nothing, and -1 makes the
                    // loop read again.
                    bytes = if (leftover) 0 else inputStream.read(buffer)
                    // Cleared straight away, so a leftover that holds no full packet is framed
                    // only once, and the next pass reads from the stream.
                    leftover = false
                    if (bytes >= 0) {
                        // copyOf(bytes) keeps only the bytes that were filled; with a leftover
                        // pass it is empty and the search runs over the bytes already stored.
                        val receivedChunk = buffer.copyOf(bytes)

                        // Append received data to accumulated buffer
                        activity.accumulatedBuffer =
                            activity.accumulatedBuffer + receivedChunk

                        // Prevent buffer overflow
                        if (activity.accumulatedBuffer.size > activity.MAX_BUFFER_SIZE) {
                            // The partial packet is dropped with the rest, so framing starts again
                            // from whatever bytes arrive next.
                            Log.w("BT", "Buffer overflow, clearing")
                            activity.accumulatedBuffer = byteArrayOf()
                            continue
                        }

                        // Look for the packet end: DLE ETX whose DLE is not the second half of
                        // an escaped 16
                        var packetEnd = -1
                        if (activity.accumulatedBuffer.size >= 2) {
                            // The search starts at index 1, so a 3 in the first position never
                            // ends a packet, because no 16 can stand before it.
                            for (i in 1 until activity.accumulatedBuffer.size) {
                                // 16 followed by 3 ends a packet when an odd run of 16s stands
                                // before the 3. For example, 16 16 3 is not an end, 16 16 16 3 is.
                                if (activity.accumulatedBuffer[i] == 3.toByte() &&
                                    (i - 1 downTo 0).takeWhile { activity.accumulatedBuffer[it] == 16.toByte() }.size % 2 == 1
                                ) {
                                    // For example, for the buffer 16 2 5 16 3 7 the end is found
                                    // at index 4, so packetEnd is 5, the packet is the first five
                                    // bytes and 7 stays behind.
                                    packetEnd = i + 1
                                    break // Exit early once found
                                }
                            }
                        }

                        if (packetEnd != -1) {

                            completePacket =
                                activity.accumulatedBuffer.copyOfRange(0, packetEnd)


                            // The rest after the end stays in accumulatedBuffer as the start of
                            // the next packet.
                            activity.accumulatedBuffer = activity.accumulatedBuffer.copyOfRange(
                                packetEnd,
                                activity.accumulatedBuffer.size
                            )

                            // Each byte is written as two upper-case hex digits separated by
                            // spaces. For example, 16 and 3 become 10 03.
                            val receivedMessage =
                                completePacket.joinToString(" ") {
                                    String.format("%02X", it)
                                }

                            // Each line shows VMSprotocol.command, which is read when the reply
                            // arrives, so it names the request last set there and not a value
                            // decoded from the packet.
                            activity.logsviewText =
                                "${activity.logsviewText}\nresponse ${activity.VMSprotocol.command} : $receivedMessage"

                            // Once the text is longer than 1000 characters, only the newest 1000
                            // are kept. For example, 1200 characters lose the first 200.
                            if (activity.logsviewText.length > 1000) {
                                activity.logsviewText = activity.logsviewText.takeLast(1000)
                            }

                            // The log view is refreshed only while its layout is visible; the text
                            // keeps growing either way.
                            if (activity.DeviceLogsLayout.visibility == View.VISIBLE) {
                                withContext(Dispatchers.Main) {
                                    startListeningSetLogs(activity, this)
                                }
                            }


                            // Setting both flags makes the next pass decode this packet and the
                            // pass after it frame the leftover bytes without reading.
                            leftover = activity.accumulatedBuffer.isNotEmpty()
                            packetReady = true

                        }
                    }
                }
            }

        } catch (e: IOException) {
            // An IOException ends the loop; it is reported on the main thread through
            // startListeningError, and other exceptions are not caught here.
            e.printStackTrace()
            withContext(Dispatchers.Main) {
                startListeningError(activity, this, e)
            }
        }
    }

    companion object {
        /**
         * Shows or hides the work light and beacon chips according to the hardware flags, fills
         * the radar fields and switches from VMSprotocol, and sets HWconfigfound. Each view id
         * must exist in the current layout, or the property access throws.
         */
        fun applyInitialUiState(activity: MainActivity) {
            activity.findViewById<Chip>(R.id.ABBackWLL).visibility =
                if (activity.VMSprotocol.Pilotlights) View.VISIBLE else View.GONE
            activity.findViewById<Chip>(R.id.ABBackWLR).visibility =
                if (activity.VMSprotocol.Pilotlights) View.VISIBLE else View.GONE
            activity.findViewById<Chip>(R.id.ABBackBeacon1).visibility =
                if (activity.VMSprotocol.Beacon) View.VISIBLE else View.GONE
            activity.findViewById<Chip>(R.id.ABBackBeacon2).visibility =
                if (activity.VMSprotocol.ExtraBeacon) View.VISIBLE else View.GONE

            // The radar values are shown with toString, so the text fields show them in Kotlin's
            // default number format.
            activity.findViewById<TextView>(R.id.editspeedlimit).text = activity.VMSprotocol.Radar_SLimit.toString()
            activity.findViewById<TextView>(R.id.editoverSpeedmessage).text = activity.VMSprotocol.Radar_OverMessage.toString()
            activity.findViewById<TextView>(R.id.editShowSPEEDTime).text = activity.VMSprotocol.Radar_ShowSpeedTime.toString()
            activity.findViewById<TextView>(R.id.editMessageTime).text = activity.VMSprotocol.Radar_OverMessageTime.toString()
            activity.findViewById<TextView>(R.id.editVMSmessagetime).text = activity.VMSprotocol.Radar_Changeto_default_messageTime.toString()
            activity.findViewById<TextView>(R.id.editspeedgap).text = activity.VMSprotocol.Radar_speed_gap.toString()

            activity.findViewById<Switch>(R.id.RadOnOff).isChecked = activity.VMSprotocol.Radar_Status_SW
            activity.findViewById<Switch>(R.id.SSpeedSW).isChecked = activity.VMSprotocol.Radar_ShowSpeed_SW
            activity.findViewById<Switch>(R.id.ShoWMSGSW).isChecked = activity.VMSprotocol.Radar_ShowOSMessage_SW
            activity.findViewById<Switch>(R.id.logsw).isChecked = activity.VMSprotocol.Radar_log_SW

            // The layout is fitted to the orientation in effect at call time.
            activity.updateLayoutVisibility(activity.resources.configuration.orientation)

            activity.findViewById<FrameLayout>(R.id.ARROWESlogo).visibility = View.GONE
            // HWconfigfound is set last; refreshVmsStatusUi shows it as the Con value.
            activity.VMSprotocol.HWconfigfound = true
        }

        /**
         * Copies the status fields of VMSprotocol into the status texts, switch and chips, and
         * marks the status as received by setting Statusfound.
         */
        fun refreshVmsStatusUi(activity: MainActivity) {
            activity.VMSprotocol.Statusfound = true

            activity.findViewById<Switch>(R.id.VMSSwitch).isChecked =
                activity.VMSprotocol.VMS_STATUS_ONOFF
            activity.setGrayscale(
                activity.VMSprotocol.VMS_STATUS_ONOFF
            )

            // Formatted with one decimal and the default locale. For example, 12.34 shows as Bat :
            // 12.3 V, with a comma in locales that use one.
            activity.findViewById<TextView>(R.id.Voltage).text = String.format(
                "Bat : %.1f V",
                activity.VMSprotocol.BATTERY_LEVEL
            )

            activity.findViewById<TextView>(R.id.Lightsensor).text =
                "Light_I :" + activity.VMSprotocol.LIGHT_SENSOR_LEVEL
            activity.findViewById<TextView>(R.id.Connectiontext).text =
                "Con :" + activity.VMSprotocol.HWconfigfound
            activity.findViewById<TextView>(R.id.VMSstate).text =
                "Stat :" + activity.VMSprotocol.VMS_UPDOWN
            activity.findViewById<TextView>(R.id.MessageID).text =
                "MGS_ID :" + activity.VMSprotocol.VMS_MESSAGE_ID
            activity.findViewById<TextView>(R.id.VMSID).text = "ID :"
            activity.findViewById<TextView>(R.id.RadAvLcount).text =
                "RadarLogs :(avl) ${activity.VMSprotocol.Log_messagecount_Available}"
            activity.findViewById<TextView>(R.id.Sensor).text =
                "sensor : ${activity.VMSprotocol.Radar_sensor}"
            activity.findViewById<TextView>(R.id.VSPEEDtext).text =
                "V Speed : ${activity.VMSprotocol.Radar_Speed}"
            activity.findViewById<TextView>(R.id.Reportcountavailable).text =
                "DIR : ${activity.VMSprotocol.Vehicle_Direction}"

            // The chips follow the device only while DontupdateCounter is 0, so they are not reset
            // while the upload and records branches in listen hold it at 10 or 5.
            if (activity.DontupdateCounter == 0) {
                // ABUP and ABDOWN always get opposite states from the one ABupdown flag.
                activity.findViewById<Chip>(R.id.ABUP).isChecked =
                    activity.VMSprotocol.ABupdown
                activity.findViewById<Chip>(R.id.ABDOWN).isChecked =
                    !activity.VMSprotocol.ABupdown
                // Per side, only the chip matching the pattern is checked; a pattern other than
                // these four leaves all four chips unchecked.
                activity.findViewById<Chip>(R.id.ABBackARowL).isChecked =
                    activity.VMSprotocol.PatternsBack == abPatterns.Left
                activity.findViewById<Chip>(R.id.ABBackARowR).isChecked =
                    activity.VMSprotocol.PatternsBack == abPatterns.Right
                activity.findViewById<Chip>(R.id.ABBackARoWDoub).isChecked =
                    activity.VMSprotocol.PatternsBack == abPatterns.Double
                activity.findViewById<Chip>(R.id.ABBackAWigwag).isChecked =
                    activity.VMSprotocol.PatternsBack == abPatterns.WigWag
                activity.findViewById<Chip>(R.id.ABfrontARowL).isChecked =
                    activity.VMSprotocol.PatternsFront == abPatterns.Left
                activity.findViewById<Chip>(R.id.ABfrontARowR).isChecked =
                    activity.VMSprotocol.PatternsFront == abPatterns.Right
                activity.findViewById<Chip>(R.id.ABfrontARoWDoub).isChecked =
                    activity.VMSprotocol.PatternsFront == abPatterns.Double
                activity.findViewById<Chip>(R.id.ABfrontAWigwag).isChecked =
                    activity.VMSprotocol.PatternsFront == abPatterns.WigWag
                activity.findViewById<Chip>(R.id.ABBackWLL).isChecked =
                    (activity.VMSprotocol.IsWorkLightLeftOn)
                activity.findViewById<Chip>(R.id.ABBackWLR).isChecked =
                    (activity.VMSprotocol.IsWorkLightRightOn)
                activity.findViewById<Chip>(R.id.ABBackBeacon1).isChecked =
                    (activity.VMSprotocol.IsBeaconOn)
                activity.findViewById<Chip>(R.id.ABBackBeacon2).isChecked =
                    (activity.VMSprotocol.IsBeaconOn2)
            }

            val commTap = activity.findViewById<View>(R.id.commesfail)
            // The comms failure and low battery tiles turn yellow while their flag is set and
            // black otherwise.
            if (activity.VMSprotocol.IsCommsFail) {
                commTap.setBackgroundColor(ContextCompat.getColor(activity, R.color.yellow))
            } else {
                commTap.setBackgroundColor(ContextCompat.getColor(activity, R.color.black))
            }

            val battery = activity.findViewById<View>(R.id.lowbattery)
            if (activity.VMSprotocol.IsLowBat) {
                battery.setBackgroundColor(ContextCompat.getColor(activity, R.color.yellow))
            } else {
                battery.setBackgroundColor(ContextCompat.getColor(activity, R.color.black))
            }
        }
    }
}
