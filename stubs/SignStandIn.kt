package stubs

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import com.example.exemlefile.CommandTypeEnum
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice

/**
 * STAND-IN for the message sign (VMS, radar and arrow board) at the far end of the Bluetooth link.
 * It is not the sign's firmware: it sits on Robolectric's Bluetooth socket, reads the app's
 * DLE STX .. DLE ETX frames and answers each in the same framing, from a state that changes only
 * through what the app sends or what its caller sets here.
 */
class SignStandIn(val address: String = "00:11:22:33:44:55", val name: String = "VMS stand-in") {
    var rows = 32
    var cols = 56
    /** Hardware configuration words: 1 VMS, 2 back arrow board, 4 radar; 2 beacon, 8 extra beacon, 256 pilot lights, 512 front arrow board. */
    var config1 = 1 or 2 or 4
    var config2 = 2 or 8 or 256 or 512
    var batteryVolts = 12.5f
    var lightLevel = 40
    var messageId = 1
    var on = true
    var upDown = false
    /** 0 raised, 1 lowered, as SET_AB_CMD sends it. */
    var actuator = 1
    var patternFront = 0
    var patternBack = 0
    var beacons = 0
    var workLights = 0
    /** The SET_RADAR bytes, kept as sent and given back in the hardware configuration. */
    var radar = byteArrayOf(1, 50, 1, 5, 3, 1, 2, 0, 4, 6, 1)
    var userName = ""
    var password = ""
    var rendering = false
    /** The current message: frames as ADD_FRAME carries them (16-byte header, a colour index a pixel); at first one blank frame. */
    val frames = mutableListOf(ByteArray(16 + rows * cols).also { it[8] = 1 })
    val radarFrames = mutableListOf<ByteArray>()
    /** Radar records, 35 bytes each, in the layout that REQUEST_RECORDS answers with. */
    val records = mutableListOf<ByteArray>()
    var recordsRead = 0
    val received: MutableList<CommandTypeEnum> = java.util.Collections.synchronizedList(mutableListOf())

    private var lastCommand: CommandTypeEnum? = null
    private var recordsSent = 0
    @Volatile private var running = false

    /** Bonds the sign to the phone, so that the app lists it. */
    fun pair(): BluetoothDevice {
        val device = ShadowBluetoothDevice.newInstance(address)
        shadowOf(device).setName(name)
        shadowOf(adapter()).setBondedDevices(setOf(device))
        return device
    }

    /** Starts answering on the socket that the app connects through. */
    fun start() {
        val socket = adapter().getRemoteDevice(address).createRfcommSocketToServiceRecord(UUID.randomUUID())
        val fromApp = shadowOf(socket).outputStreamSink
        val toApp = shadowOf(socket).inputStreamFeeder
        running = true
        Thread {
            val parser = FrameParser()
            while (running) {
                val frame = try {
                    parser.next(fromApp)
                } catch (e: IOException) {
                    Thread.sleep(20)
                    continue
                }
                if (running) answer(frame, toApp)
            }
        }.apply { isDaemon = true }.start()
    }

    /** Stops answering; a frame already on its way is left unanswered. */
    fun stop() {
        running = false
    }

    /** Adds a radar record: date and time, speed, limit, direction ('A' approaching) and position. */
    fun addRecord(year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int, speed: Int, limit: Int,
                  direction: Char, latitude: String, longitude: String) {
        val r = ByteArray(35)
        listOf(year - 2000, month, day, hour, minute, second).forEachIndexed { i, v -> r[i] = v.toByte() }
        longitude.padEnd(11).toByteArray().copyInto(r, 8, 0, 11)
        latitude.padEnd(11).toByteArray().copyInto(r, 19, 0, 11)
        r[30] = limit.toByte()
        r[31] = speed.toByte()
        r[32] = direction.code.toByte()
        records.add(r)
    }

    private fun adapter(): BluetoothAdapter =
        (RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    private fun answer(frame: ByteArray, out: OutputStream) {
        if (frame.size < 4) return
        val body = frame.copyOfRange(0, frame.size - 2)
        val sequence = frame[1]
        if (crc(body) != (frame[frame.size - 2].toInt() and 0xFF) + ((frame[frame.size - 1].toInt() and 0xFF) shl 8)) {
            reply(out, 2, sequence, byteArrayOf())
            return
        }
        val command = CommandTypeEnum.fromInt(frame[0].toInt() and 0xFF) ?: CommandTypeEnum.UNKNOWN
        val data = body.copyOfRange(2, body.size)
        received.add(command)
        val answer = when (command) {
            CommandTypeEnum.GET_HWCONFIG -> hardwareConfiguration()
            CommandTypeEnum.GET_STATUS -> status()
            CommandTypeEnum.GET_FRAME -> frame(((data[2].toInt() and 0xFF) or ((data[3].toInt() and 0xFF) shl 8)))
            CommandTypeEnum.REQUEST_RECORDS -> recordsFrom(data[0].toInt() and 0xFF)
            else -> {
                apply(command, data)
                byteArrayOf()
            }
        }
        lastCommand = command
        reply(out, 1, sequence, answer)
    }

    private fun apply(command: CommandTypeEnum, data: ByteArray) {
        when (command) {
            CommandTypeEnum.VMS_ON_OFF -> on = data[0] != 0.toByte()
            CommandTypeEnum.VMS_UP_DOWN -> upDown = data[0] != 0.toByte()
            CommandTypeEnum.SET_AB_CMD -> {
                if (data[1] < 2) actuator = data[1].toInt()
                if (data[0] != 0.toByte()) patternFront = data[2].toInt() else patternBack = data[2].toInt()
                beacons = data[3].toInt()
                workLights = data[4].toInt()
            }
            CommandTypeEnum.SET_RADAR -> radar = data.copyOf(11)
            CommandTypeEnum.SET_USER_PASS -> {
                userName = String(data, 0, 6).trim()
                password = String(data, 6, 16).trim()
            }
            CommandTypeEnum.START_RENDERING -> rendering = true
            CommandTypeEnum.ADD_FRAME, CommandTypeEnum.ADD_FRAME_RADAR -> {
                // A chain of uploads after any other command starts a new message.
                val target = if (command == CommandTypeEnum.ADD_FRAME) frames else radarFrames
                if (lastCommand != command) target.clear()
                target.add(data)
            }
            CommandTypeEnum.RECORDS_ACK -> recordsRead += recordsSent
            else -> {}
        }
    }

    fun hardwareConfiguration(): ByteArray =
        short(config1) + short(rows) + short(cols) + byteArrayOf(0) + short(config2) + radar

    fun status(): ByteArray {
        val s = ByteArray(28)
        s[0] = if (on) 1 else 0
        short((batteryVolts * 120).toInt()).copyInto(s, 1)
        s[3] = lightLevel.toByte()
        short(messageId).copyInto(s, 4)
        s[6] = ((if (radar[0] > 0) 1 else 0) or (if (radar[10] > 0) 2 else 0) or (if (radar[2] > 0) 4 else 0) or
            (if (radar[5] > 0) 8 else 0) or 16 or 32).toByte()
        s[7] = radar[1]
        s[8] = if (upDown) 1 else 0
        s[16] = if (batteryVolts < 11f) 1 else 0
        s[17] = actuator.toByte()
        s[18] = patternBack.toByte()
        s[19] = patternFront.toByte()
        s[20] = beacons.toByte()
        s[21] = workLights.toByte()
        s[25] = 'A'.code.toByte()
        short(records.size - recordsRead).copyInto(s, 26)
        return s
    }

    /** Frame [number] (from 1) of the current message; the frame's delay stands where the app reads a frame's duration. */
    private fun frame(number: Int): ByteArray {
        val f = frames.getOrNull(number - 1) ?: return ByteArray(16)
        val pixels = rows * cols
        return short(messageId) + short(rows) + short(cols) + short(number) + short(f[8].toInt()) +
            short(frames.size) + ByteArray(4) + f.copyOfRange(16, 16 + pixels)
    }

    private fun recordsFrom(asked: Int): ByteArray {
        recordsSent = minOf(asked, 25, records.size - recordsRead)
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(recordsSent.toByte(), 0, 0))
        for (i in 0 until recordsSent) out.write(records[recordsRead + i])
        return out.toByteArray()
    }

    private fun reply(out: OutputStream, type: Int, sequence: Byte, data: ByteArray) {
        out.write(framed(type, sequence, data))
        out.flush()
    }

    private fun short(value: Int) = byteArrayOf(value.toByte(), (value shr 8).toByte())

    /** Reads one frame, DLE STX to DLE ETX, with doubled DLEs undone: command, sequence, data, CRC. */
    private class FrameParser {
        private val frame = ByteArrayOutputStream()
        private var inFrame = false

        fun next(input: InputStream): ByteArray {
            while (true) {
                val b = input.read()
                if (b < 0) throw IOException("closed")
                if (b != 0x10) {
                    if (inFrame) frame.write(b)
                    continue
                }
                when (input.read()) {
                    0x02 -> { frame.reset(); inFrame = true }
                    0x03 -> if (inFrame) { inFrame = false; return frame.toByteArray() }
                    0x10 -> frame.write(0x10)
                }
            }
        }
    }

    companion object {
        /** A reply as the sign frames it: DLE STX, type, sequence, data, CRC low and high, DLE ETX. */
        fun framed(type: Int, sequence: Byte, data: ByteArray): ByteArray {
            val body = byteArrayOf(type.toByte(), sequence) + data
            val crc = crc(body)
            val framed = ByteArrayOutputStream()
            framed.write(0x10)
            for (b in byteArrayOf(2) + body + byteArrayOf(crc.toByte(), (crc shr 8).toByte())) {
                framed.write(b.toInt())
                if (b == 0x10.toByte()) framed.write(0x10)
            }
            framed.write(byteArrayOf(0x10, 0x03))
            return framed.toByteArray()
        }

        /** CRC-16/CCITT, start 0xFFFF, polynomial 0x1021. */
        fun crc(data: ByteArray): Int {
            var crc = 0xFFFF
            for (b in data) {
                crc = crc xor ((b.toInt() and 0xFF) shl 8)
                repeat(8) { crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1 }
                crc = crc and 0xFFFF
            }
            return crc
        }
    }
}
