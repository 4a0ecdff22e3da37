/*
 * Keeps the state of a sign and arrow-board device and converts between that state and the byte
 * frames exchanged with it. getCommandByteData turns a CommandTypeEnum plus the current fields
 * into a frame. Most commands use a DLE-framed layout with a CRC-16 and a sequence number; the
 * AB_* board commands use a brace-delimited layout with a one-byte checksum. Each built frame is
 * kept in LastSendMessage. decodedata finds the start of a reply and hands it to
 * processReceivedData. That method checks the CRC and sequence against LastSendMessage, then
 * decodes the reply by the command that was sent into the same fields, so a request must be built
 * before its reply is parsed.
 */
package com.example.exemlefile

class VMSprotocol {

    var busy : Boolean = false
    var IsCommsFail = false
    var IsLowBat = false
    var IsFront = false
    var IsBeaconOn= false
    var IsWorkLightLeftOn= false
    var IsWorkLightRightOn= false

    /**
     * Defaults only; a GET_HWCONFIG reply replaces both from bytes 5–8 of the unescaped reply.
     */
    var imgRows = 32
    var imgCols = 56

    /**
     * One decoded 35-byte radar log record; year already has 2000 added and millisecond is a
     * little-endian 16-bit value.
     */
    data class RadarLogsDecode(
        val longitude: String,
        val latitude: String,
        val year: Int,
        val month: Int,
        val day: Int,
        val hour: Int,
        val minute: Int,
        val second: Int,
        val millisecond: Int,
        val vehicleSpeed: Int,
        val speedLimit: Int,
        val direction: String
    )

    var AutoBrightness = false
    var Beacon = false
    var AutoSignMove = false
    var ExtraBeacon = false
    var ABSIgnMovement = false
    var Pilotlights = false
    var Sound = false
    var ManualSignMove = false
    var isABOnly = false
    var VMSEnabled = false

    var IsBeaconOn2:Boolean= false
    var IsBeaconOn3: Boolean= false

    /**
     * Holds 0x10 followed by the unescaped DLE frame, so index 2 is the command and index 3 is the
     * sequence number; processReceivedData reads both, and throws (caught as ERROR) if nothing was
     * sent yet.
     */
    lateinit var LastSendMessage: ByteArray
    var HWconfigfound= false
    var ABfront = false
    var ABback = false
    var ABupdown = false
    var RadarEnabled = false

    var VMS_STATUS_ONOFF = false
    var VMS_MESSAGE_ID = 0
    var VMS_UPDOWN = false
    /**
     * Raw 16-bit reading divided by 120, e.g. raw 1500 gives 12.5.
     */
    var BATTERY_LEVEL = 0f
    var LIGHT_SENSOR_LEVEL = 0
    var FirstVMSmessageFound = false
    var Statusfound = false
    /**
     * Sent as the REQUEST_RECORDS count, capped at 25.
     */
    var logreportrequestcounter=0

    var errorMessage=""
    var command = ""
    /**
     * Incremented before every built frame, so sent values run 1..251 and then wrap back to 1.
     */
    var sequenceNumber : Byte = 0

    /**
     * Reassembled frame buffer, allocated at totalFrame * 1024 bytes when frame 1 of a GET_FRAME
     * read arrives; each frame owns one 1024-byte slot.
     */
    lateinit var deviceframe: ByteArray
    /**
     * Frame to ask for next in GET_FRAME; advanced by each reply until the last frame, and must be
     * 1 at the start of a read so deviceframe gets allocated.
     */
    var currentReadFrameN=1
    var currentReadMsgN=0
    var resendcounter=0
    /**
     * Overwritten by GET_STATUS replies unless abUDWaitFlg is set.
     */
    var ActuatorOps = AbActuatorOps.Lowered
    var PatternsFront = abPatterns.Blank
    var PatternsBack = PatternsFront
    /**
     * Must be initialized and non-empty before ADD_FRAME or ADD_FRAME_RADAR is built, since each
     * build removes its head.
     */
    lateinit var SendingVMSFileframeQueu : MutableList<ByteArray>

    var PendUserName = ""
    var PendPassword = ""

    var Radar_ONOFF_STAT = false
    var Radar_SHOWSPEED_STAT = false
    var Radar_OSMSSHOW_STAT = false
    var Radar_DEVICESTATUS_STAT = false
    var Radar_SLimit_stat = 0
    var Radar_displaymessageID_stat = 0
    /**
     * While true, status replies leave ActuatorOps unchanged, so a locally set movement state is
     * not replaced by the device's report.
     */
    var abUDWaitFlg = false

    var Radar_LOG_STAT = false
    var Log_messagecount_Available = 0
    var Radar_sensor =""
    var Radar_Speed =0
    var Vehicle_Direction = 'A'

    var Radar_Status_SW = false
    var Radar_SLimit = 0
    var Radar_ShowSpeed_SW = false
    var Radar_speed_gap = 0
    var Radar_ShowSpeedTime = 0
    var Radar_ShowOSMessage_SW = false
    var Radar_OverMessage = 0
    var Radar_OverMessageTime = 0
    var Radar_Changeto_default_messageTime = 0
    var Radar_log_SW = false

    /**
     * Only appended to by this class, so records from successive REQUEST_RECORDS replies
     * accumulate.
     */
    val radarLogsData = mutableListOf<RadarLogsDecode>()

    /**
     * Table-driven CRC-16 with polynomial 0x1021 and initial value 0xFFFF, no final XOR. The table
     * is rebuilt on every call.
     */
    private fun crc16Ccitt(data: ByteArray): Collection<Byte> {
        val POLY = 0x1021
        var crc = 0xFFFF
        val table = IntArray(256)

        for (i in 0..255) {
            var r = i shl 8
            for (j in 0 until 8) {
                r = if ((r and 0x8000) != 0) (r shl 1) xor POLY else r shl 1
            }
            table[i] = r
        }

        for (b in data) {
            // crc is never masked. Only bits 0–15 feed the table index and the two output bytes,
            // and those bits never depend on higher ones, so the extra bits carried by the shifts
            // do not change the result.
            crc = (crc shl 8) xor table[((crc shr 8) xor (b.toInt() and 0xFF)) and 0xFF]
        }

        val crcBytes = mutableListOf<Byte>()
        crcBytes.add((crc and 0xFF).toByte())
        crcBytes.add(((crc shr 8) and 0xFF).toByte())
        return crcBytes // Low byte first
    }
    /**
     * Naive search returning the first index at or after from where sequence matches, or -1. If
     * sequence is longer than what remains, the range is empty and the result is -1.
     */
    private fun indexOfSequence(data: ByteArray, sequence: ByteArray, from: Int = 0): Int {
        for (i in from..data.size - sequence.size) {
            if (sequence.indices.all { data[i + it] == sequence[it] })
                return i
        }
        return -1
    }

    /**
     * In the non-AB path, everything before the first 0x10 0x02 pair is discarded. A buffer
     * without that pair gives NONE, and so does the isABOnly branch.
     */
    fun decodedata(indata: ByteArray): CommandTypeEnum {

        if (isABOnly) {
            val SOF = indexOfSequence(indata, byteArrayOf(0x7B))
            val EOF = indexOfSequence(indata, byteArrayOf(0x7D), SOF + 1)
        }
        else {
            val startMarker = byteArrayOf(0x10, 0x02)
            val StartOfCommand = indexOfSequence(indata, startMarker)
            if (StartOfCommand >= 0) {
                // Passes the bytes from the start marker through to the end; processReceivedData
                // expects the last byte to be the closing 0x03.
                return processReceivedData(indata.copyOfRange(StartOfCommand, indata.lastIndex + 1))
            }
        }
        return CommandTypeEnum.NONE
    }

    /**
     * The payload is built first, then framed. DLE commands produce 0x10 0x02, cmd, seq, payload,
     * CRC low, CRC high, 0x10 0x03, with any inner 0x10 doubled. Brace commands produce 0x7B, 82,
     * 67, command letter, payload length, payload, checksum, 0x7D.
     */
    fun getCommandByteData(commandType: CommandTypeEnum): ByteArray {

        command = "[${commandType.name}]"
        val data = mutableListOf<Byte>()
        val dataToSend = mutableListOf<Byte>()
        val dataToEscape = mutableListOf<Byte>()
        var IsDLECommand = true
        // Only used by the brace layout; the DLE layout takes the command byte from
        // commandType.value.
        var cmdToSend = 32

        when (commandType) {

            CommandTypeEnum.VMS_ON_OFF -> {
                data.add(if (VMS_STATUS_ONOFF) 1 else 0) }

            CommandTypeEnum.VMS_UP_DOWN -> { data.add(if (VMS_UPDOWN) 1 else 0) }

            // Each AB_* branch switches to the brace layout with its own command byte; the
            // sequence number still advances for these.
            CommandTypeEnum.AB_UP_U -> {
                data.add(1)
                IsDLECommand = false
                cmdToSend = 85
            }

            CommandTypeEnum.AB_DOWN_D -> {
                data.add(1)
                IsDLECommand = false
                cmdToSend = 68
            }

            CommandTypeEnum.AB_POWER_P -> {
                data.add(1)
                IsDLECommand = false
                cmdToSend = 80
            }

            CommandTypeEnum.AB_BEACON_W -> {
                IsDLECommand = false
                cmdToSend = 87
            }

            CommandTypeEnum.AB_SEQUENCE_Q -> {
                IsDLECommand = false
                cmdToSend = 81
                data.add(PatternsBack.value.toByte())
            }


            // Fixed 22-byte payload: name cut or space-padded to 6, password to 16. Characters
            // outside US-ASCII are replaced by the encoder's substitute byte.
            CommandTypeEnum.SET_USER_PASS -> {
                val userName = PendUserName.take(6).padEnd(6, ' ')
                val password = PendPassword.take(16).padEnd(16, ' ')
                val uBytes = userName.toByteArray(Charsets.US_ASCII)
                val pBytes = password.toByteArray(Charsets.US_ASCII)
                data.addAll(uBytes.toList())
                data.addAll(pBytes.toList())
            }

            // Message and frame numbers as little-endian 16-bit values; the reply decoder reads
            // them back the same way.
            CommandTypeEnum.GET_FRAME -> {
                data.add(currentReadMsgN.toByte())
                data.add(((currentReadMsgN shr 8) and 0xFF).toByte())
                data.add(currentReadFrameN.toByte())
                data.add(((currentReadFrameN shr 8) and 0xFF).toByte())
            }

            // Five bytes: side flag, movement code, pattern of the chosen side, beacon-on if any
            // of the three beacon flags is set, and work-light mask.
            CommandTypeEnum.SET_AB_CMD -> {
                data.add((if (IsFront) 1 else 0).toByte())
                data.add(
                    when (ActuatorOps) {
                        AbActuatorOps.Raising, AbActuatorOps.Raised -> {
                            0
                        }
                        AbActuatorOps.Lowering, AbActuatorOps.Lowered -> {
                            1
                        }
                        else -> {
                            2
                        }
                    }.toByte()
                )
                data.add((if (IsFront) PatternsFront else PatternsBack).value.toByte())

                data.add((if (IsBeaconOn or IsBeaconOn2 or IsBeaconOn3) 1 else 0).toByte())
                // Mask bit 1 is left and bit 2 is right, the same bits a GET_STATUS reply sets at
                // byte 24.
                data.add( when {
                        IsWorkLightLeftOn && !IsWorkLightRightOn -> { 1
                        }
                        !IsWorkLightLeftOn && IsWorkLightRightOn -> { 2
                        }
                        IsWorkLightLeftOn && IsWorkLightRightOn -> { 3
                        }
                        else -> { 0
                        }
                    }.toByte()
                )
            }

            CommandTypeEnum.REQUEST_RECORDS -> {
                // e.g. a counter of 40 sends 25, a counter of 7 sends 7.
                data.add(if (logreportrequestcounter>25) 25 else logreportrequestcounter.toByte())
            }

            // Same field order as bytes 12–22 of a GET_HWCONFIG reply; Radar_OverMessage goes low
            // byte first, and every other value is cut to its low byte.
            CommandTypeEnum.SET_RADAR -> {
                data.addAll(
                    listOf(
                        (if (Radar_Status_SW) 1 else 0).toByte(),
                        Radar_SLimit.toByte(),
                        (if (Radar_ShowSpeed_SW) 1 else 0).toByte(),
                        Radar_speed_gap.toByte(),
                        Radar_ShowSpeedTime.toByte(),
                        (if (Radar_ShowOSMessage_SW) 1 else 0).toByte(),
                        (Radar_OverMessage and 0xFF).toByte(),
                        (Radar_OverMessage shr 8).toByte(),
                        Radar_OverMessageTime.toByte(),
                        Radar_Changeto_default_messageTime.toByte(),
                        (if (Radar_log_SW) 1 else 0).toByte()
                    )
                )
            }

            CommandTypeEnum.ADD_FRAME, CommandTypeEnum.ADD_FRAME_RADAR -> {
                // next queued frame chunk
                data.addAll(SendingVMSFileframeQueu[0].toList())
                // Consumes the chunk, so building this command twice sends two different chunks.
                SendingVMSFileframeQueu.removeAt(0)
            }

            else -> {

            }
        }


        // Unsigned comparison. 250 becomes 251, and 251 resets to 0 and becomes 1.
        if ((sequenceNumber.toInt() and 0xFF) > 250) {
            sequenceNumber = 0
        }
        sequenceNumber++

        if (IsDLECommand) {
            // DLE [0x02][cmd][seq][data][CRC low][CRC high] DLE [0x03]
            dataToEscape.add(commandType.value.toByte())
            // The CRC input is command, sequence and payload only; the leading 0x02 is excluded,
            // matching the range the reply check uses.
            dataToEscape.add(sequenceNumber)
            dataToEscape.addAll(data)
            dataToSend.add(0x02)
            dataToSend.add(commandType.value.toByte())
            dataToSend.add(sequenceNumber)
            dataToSend.addAll(data)
            // The CRC is appended before escaping, so a CRC byte of 0x10 is doubled like any
            // payload byte.
            dataToSend.addAll(crc16Ccitt(dataToEscape.toByteArray()))
            val escapedData = dleEscape(dataToSend.toByteArray())
            escapedData.add(0x03)
            // Stored unescaped with a leading 0x10, so indexes 2 and 3 line up with the command
            // and sequence in a reply.
            LastSendMessage = byteArrayOf(0x10) + dataToSend.toByteArray()
            return escapedData.toByteArray()
        } else {
            // {[82][67][cmd][data size][data][checksum]}
            dataToEscape.addAll(listOf<Byte>(82, 67, cmdToSend.toByte(), data.size.toByte()))
            dataToEscape.addAll(data)
            // Signed byte sums share their low 8 bits with unsigned sums. Example: AB_UP_U gives
            // 82+67+85+1+1 = 236, so the checksum byte is 255-236 = 19.
            val cksum: Int = dataToEscape.sumOf { it.toInt() } // Convert each byte and sum them
            dataToSend.add(0x7B)
            dataToSend.addAll(dataToEscape)
            dataToSend.add((cksum.inv() and 0xFF).toByte())
            dataToSend.add(0x7D)

            LastSendMessage = dataToSend.toByteArray()
            return LastSendMessage
        }
    }


    /**
     * Wraps the bytes in 0x10 and doubles every inner 0x10, e.g. 02 05 10 becomes 10 02 05 10 10
     * 10. The caller appends the closing 0x03.
     */
    fun dleEscape(dataToEscape: ByteArray): MutableList<Byte> {
        val escapedData = mutableListOf<Byte>()

            escapedData.add(0x10) // Add DLE at start
        for (byte in dataToEscape) {
            if (byte == 0x10.toByte()) {
                // If byte is 0x10, escape it with an extra 0x10
                escapedData.add(byte)
                escapedData.add(byte)
            } else {
                escapedData.add(byte)
            }
        }

            escapedData.add(0x10) // Add DLE at the end

        return escapedData
    }

    /**
     * Drops the first 0x10 of each pair and keeps the next byte, so 10 10 becomes 10 and a lone
     * 0x10, such as a frame DLE, is removed. Example: 10 02 05 10 10 10 03 becomes 02 05 10 03.
     */
    fun dleUnescape(dataToUnescape: ByteArray): ByteArray {
        val unescapedData = mutableListOf<Byte>()
        var isEscape = false

        for (byte in dataToUnescape) {
            if (byte == 0x10.toByte() && !isEscape) {
                // Skip extra 0x10 for escaping
                isEscape = true
            } else {
                unescapedData.add(byte)
                isEscape = false
            }
        }

        return unescapedData.toByteArray()
    }

    /**
     * Returns ERROR on bad CRC, device error, sequence mismatch or any exception; RESEND when the
     * device asks; OK when GET_FRAME has no frame; otherwise the command that was sent.
     */
    fun processReceivedData(receivedData: ByteArray) : CommandTypeEnum {
        try {
            val unescapedData = dleUnescape(receivedData)
            // The unescaped reply is 0x02, status, seq, data, CRC low, CRC high, 0x03. The CRC
            // covers indexes 1 through size-4.
            val crc = crc16Ccitt(unescapedData.copyOfRange(1, unescapedData.size - 3))
            val checksl = unescapedData[unescapedData.size - 3]
            val checksh = unescapedData[unescapedData.size - 2]

            if (crc.toList() != listOf(checksl, checksh)) {
                errorMessage = "\nCommand bad CRC\n"
                return CommandTypeEnum.ERROR
            } else {
                // Status 2 and 3 end processing; 4 only sets a message, and other values continue
                // to the sequence check.
                when (unescapedData[1].toInt()) {
                    2 -> {
                        val dataStr = unescapedData.contentToString()
                        errorMessage = "\nBluetooth Error:\n$dataStr\nResend CMD:\n"
                        return CommandTypeEnum.ERROR
                    }
                    3 -> {
                        errorMessage = "\nBluetooth request resend... Resending CMD:\n"
                        return CommandTypeEnum.RESEND
                    }
                    4 -> {
                        errorMessage = "\nBluetooth radar response.\n"
                    }
                }
                // The reply must echo the sequence number of the last frame sent.
                if (unescapedData[2] != LastSendMessage[3]) {
                    // bad command response
                    errorMessage = "\nCommand bad sequence response\n"
                    return CommandTypeEnum.ERROR
                }
                else {
                    var recordCount = 0
                    // The reply is decoded by the command last sent, not by its own status byte;
                    // an unknown code becomes ERROR and takes the else branch.
                    val recdCommand = CommandTypeEnum.fromInt(LastSendMessage[2].toInt()) ?: CommandTypeEnum.ERROR
                    when (recdCommand) {
                        CommandTypeEnum.GET_STATUS -> {
                            VMS_STATUS_ONOFF = unescapedData[3] != 0.toByte()
                            // Little-endian value at bytes 4–5, e.g. 0xDC 0x05 is 1500, giving
                            // 12.5.
                            BATTERY_LEVEL = ((unescapedData[5].toInt()and 0xff) shl 8 or (unescapedData[4].toInt() and 0xff)  )/120f
                            LIGHT_SENSOR_LEVEL = unescapedData[6].toInt()
                            VMS_MESSAGE_ID = ((unescapedData[8].toInt()and 0xff) shl 8) or (unescapedData[7].toInt()and 0xff)
                            VMS_UPDOWN = unescapedData[11] != 0.toByte()
                            IsCommsFail = unescapedData[18] != 0.toByte()
                            IsLowBat = unescapedData[19] != 0.toByte()
                            if (!abUDWaitFlg)
                                // Byte 20 and bytes 21–22 below are used as enum ordinals; a value
                                // outside the enum throws, and the whole reply is reported as
                                // ERROR.
                                ActuatorOps = AbActuatorOps.values()[unescapedData[20].toInt()]

                            // True for every actuator byte except 1.
                            ABupdown = unescapedData[20] != 1.toByte()
                            PatternsBack=  abPatterns.values()[unescapedData[21].toInt()]
                            PatternsFront=  abPatterns.values()[unescapedData[22].toInt()]
                            IsBeaconOn = unescapedData[23].toInt() and 1 != 0
                            IsBeaconOn2 = unescapedData[23].toInt() and 2 != 0
                            IsBeaconOn3 = unescapedData[23].toInt() and 4 != 0
                            IsWorkLightLeftOn = unescapedData[24].toInt() and 1 == 1
                            IsWorkLightRightOn = unescapedData[24].toInt() and 2 == 2


                            // Radar status is only present in longer replies; bytes up to 24 above
                            // are read unconditionally, so a shorter reply fails as ERROR.
                            if (unescapedData.size > 30) {
                                var CommStatusData = unescapedData[9].toInt()
                                Radar_ONOFF_STAT = (unescapedData[9].toInt() and 1) == 1
                                Radar_LOG_STAT = (unescapedData[9].toInt() and 2) == 2
                                Radar_SHOWSPEED_STAT = (unescapedData[9].toInt() and 4) == 4
                                Radar_OSMSSHOW_STAT = (unescapedData[9].toInt() and 8) == 8
                                Radar_DEVICESTATUS_STAT = (unescapedData[9].toInt() and 16) == 16
                                Radar_SLimit_stat = unescapedData[10].toInt()
                                // If both sensor bits are set, the bit with value 32 wins.
                                Radar_sensor = when{
                                    (CommStatusData and 32 ) == 32 -> "AGD331"
                                    (CommStatusData and 64 ) == 64 -> "AGD307"
                                    else -> "NOT CONNECTED"
                                }
                                Radar_displaymessageID_stat = ((unescapedData[26].toInt()and 0xff) shl 8) or (unescapedData[25].toInt()and 0xff)
                                Radar_Speed = unescapedData[27].toInt()
                                // Byte taken as a signed value before conversion, so only values
                                // 0–127 map to the matching character.
                                Vehicle_Direction = unescapedData[28].toInt().toChar()
                                Log_messagecount_Available = ((unescapedData[30].toInt() and 0xFF) shl 8) or (unescapedData[29].toInt() and 0xFF)
                            }

                        }
                        CommandTypeEnum.VERSION_REQUEST -> {

                        }
                        CommandTypeEnum.GET_HWCONFIG -> {
                            // Two little-endian feature words, at bytes 3–4 and 10–11, each tested
                            // bit by bit.
                            val config1 = ((unescapedData[4].toInt() and 0xFF) shl 8) or (unescapedData[3].toInt() and 0xFF)
                            val config2 = ((unescapedData[11].toInt() and 0xFF) shl 8) or (unescapedData[10].toInt() and 0xFF)

                            VMSEnabled = config1 and 1 == 1
                            ABback = config1 and 2 == 2
                            RadarEnabled = config1 and 4 == 4

                            ABfront = config2 and 512 == 512
                            // Extract bits or booleans
                            ABSIgnMovement = config2 and 1 == 1
                            Beacon = config2 and 2 == 2
                            AutoBrightness = config2 and 4 == 4
                            ExtraBeacon = config2 and 8 == 8
                            Sound = config2 and 16 == 16
                            AutoSignMove = config2 and 64 == 64
                            ManualSignMove = config2 and 128 == 128
                            Pilotlights = config2 and 256 == 256

                            // Rows and columns follow config1 as little-endian values at bytes 5–6
                            // and 7–8.
                            imgRows = ((unescapedData[6].toInt() and 0xFF) shl 8) or (unescapedData[5].toInt() and 0xFF)
                            imgCols = ((unescapedData[8].toInt() and 0xFF) shl 8) or (unescapedData[7].toInt() and 0xFF)

                            // Radar settings appear only in replies longer than 22 bytes; shorter
                            // replies also clear RadarEnabled.
                            if (unescapedData.size > 22) {
                                Radar_Status_SW = unescapedData[12] > 0
                                Radar_SLimit = unescapedData[13].toInt()
                                Radar_ShowSpeed_SW = unescapedData[14] > 0
                                Radar_speed_gap = unescapedData[15].toInt()
                                Radar_ShowSpeedTime = unescapedData[16].toInt()
                                Radar_ShowOSMessage_SW = unescapedData[17] > 0
                                Radar_OverMessage = (unescapedData[18].toInt() and 0xFF) or ((unescapedData[19].toInt() and 0xFF) shl 8)
                                Radar_OverMessageTime = unescapedData[20].toInt()
                                Radar_Changeto_default_messageTime = unescapedData[21].toInt()
                                Radar_log_SW = unescapedData[22] > 0
                            }
                            else {
                                RadarEnabled = false
                            }

                            HWconfigfound = true
                            
                        }
                        CommandTypeEnum.REQUEST_RECORDS-> {
                            // Only this branch sets a non-zero count, so the record loop after the
                            // when runs only for REQUEST_RECORDS.
                            recordCount = unescapedData[3].toInt() and 0xFF

                        }
                        CommandTypeEnum.GET_FRAME-> {

                                // Returns before the record loop and before the success message is
                                // set.
                                if ((unescapedData.size < 15) || (unescapedData[13] == 0.toByte())) {
                                    //no frame available
                                    errorMessage = "\n No Frame-data  \n"
                                    return CommandTypeEnum.OK
                                } else {
                                    // device frame
                                    val r = unescapedData[13]
                                    val frameNo = ((unescapedData[4].toInt() and 0xFF) shl 8) or (unescapedData[3].toInt() and 0xFF)
                                    val w = ((unescapedData[6].toInt() and 0xFF) shl 8) or (unescapedData[5].toInt() and 0xFF)
                                    val h = ((unescapedData[8].toInt() and 0xFF) shl 8) or (unescapedData[7].toInt() and 0xFF)
                                    val frameN = ((unescapedData[10].toInt() and 0xFF) shl 8) or (unescapedData[9].toInt() and 0xFF)
                                    val bytesInFrame = ((unescapedData[12].toInt() and 0xFF) shl 8) or (unescapedData[11].toInt() and 0xFF)
                                    // Byte 13 (r) is also the low byte of the total, so a zero low
                                    // byte was already treated as "no frame" above.
                                    val totalFrame = (r.toInt() and 0xFF) or ((unescapedData[14].toInt() and 0xFF) shl 8 )
                                    if (currentReadFrameN==1 )  {

                                        // e.g. totalFrame 3 allocates 3072 bytes; later frames
                                        // reuse this buffer.
                                        deviceframe = ByteArray(totalFrame * 1024)
                                    }

                                    // Zero-padded decimal header written at the start of the
                                    // frame's slot. Example: frameNo 7, frameN 1, total 2, 896
                                    // bytes, w 56, h 32 give 007 001 002 0896 056 032. w and h get
                                    // only one leading zero.
                                    var msg = ""
                                    if (frameNo < 100) msg +='0'
                                    if (frameNo < 10) msg +='0'
                                    msg += frameNo
                                    if (frameN < 100)  msg +='0'
                                    if (frameN < 10)   msg +='0'
                                    msg += frameN
                                    if (totalFrame < 100)  msg +='0'
                                    if (totalFrame < 10) msg +='0'
                                    msg += totalFrame
                                    if (bytesInFrame < 1000) msg +='0'
                                    if (bytesInFrame < 100) msg +='0'
                                    if (bytesInFrame < 10) msg +='0'
                                    msg += bytesInFrame
                                    if (w < 100) msg +='0'
                                    msg += w
                                    if (h < 100) msg +='0'
                                    msg += h


                                    val msgBytes = msg.toByteArray(Charsets.UTF_8)
                                    var pix = 0

                                    // Pixel data takes the reply's remaining bytes two per sample;
                                    // padding places the samples at the end of the 1024-byte slot.
                                    val byteSize = (unescapedData.size - 22) / 2
                                    val padding =   1024  - byteSize
                                    val pos = (frameN-1) *1024

                                    for (j in msgBytes.indices) deviceframe[pos + pix++] = msgBytes[j]
                                    val samples = ByteArray(byteSize)
                                    for (i in 0 until byteSize) {
                                        // Each sample packs two reply bytes as nibbles, e.g. 0x03
                                        // and 0x0A give 0x3A. Only the low nibble of the first
                                        // byte survives the cut to a byte.
                                        val dd = unescapedData[i * 2 + 19].toInt() shl 4
                                        samples[i] = (dd or (unescapedData[i * 2 + 20].toInt() and 0x0F)).toByte()
                                    }
                                    // Copies the samples in groups of eight starting at rowStart +
                                    // jj. With h 32, the offsets are 0, 1, 16, 17, 32, 33, 48 and
                                    // 49, written to eight consecutive bytes.
                                    for (ii in 0 until  w / 2 step 2)
                                    {
                                        for (jj in 0 until h / 2 step 2){

                                            val rowStart = ii * h
                                            val sp = jj * 4 + padding + rowStart
                                            val src = rowStart + jj

                                            // eight samples of a 2x2 block, stored one after another
                                            listOf(0, 1, h / 2, h / 2 + 1, h, h + 1, h * 3 / 2, h * 3 / 2 + 1).forEachIndexed { k, offset ->
                                                deviceframe[pos + sp + k] = samples[src + offset]
                                            }
                                        }
                                    }

                                    // Completion depends on the frame number the device reports;
                                    // otherwise the next GET_FRAME request asks for the following
                                    // frame.
                                    if (frameN >= totalFrame) {
                                        errorMessage = "\n Frame-data received \n"
                                        FirstVMSmessageFound = true
                                    }
                                    else {
                                        currentReadFrameN++
                                    }

                                }
                        }
                        CommandTypeEnum.ADD_FRAME -> {

                        }

                        CommandTypeEnum.ADD_FRAME_RADAR -> {

                        }

                        else -> {
                            // The command is still returned as received after this message.
                            errorMessage = "\n Unknown command \n"

                        }
                    }


                        // Records start at byte 6 and take 35 bytes each: date and time, 8–18
                        // longitude, 19–29 latitude, 30 speed limit, 31 speed, 32 direction (0x41
                        // gives "A", anything else "R").
                        var index = 6
                        for (i in 0 until recordCount) {
                            try {
                                val direction = if (unescapedData[index + 32].toInt() and 0xFF == 0x41) "A" else "R"
                                radarLogsData.add(
                                    RadarLogsDecode(
                                        longitude = String(unescapedData, index + 8, 11, Charsets.UTF_8),
                                        latitude = String(unescapedData, index + 19, 11, Charsets.UTF_8),
                                        year = (unescapedData[index].toInt() and 0xFF) + 2000,
                                        month = unescapedData[index + 1].toInt() and 0xFF,
                                        day = unescapedData[index + 2].toInt() and 0xFF,
                                        hour = unescapedData[index + 3].toInt() and 0xFF,
                                        minute = unescapedData[index + 4].toInt() and 0xFF,
                                        second = unescapedData[index + 5].toInt() and 0xFF,
                                        millisecond = (unescapedData[index + 6].toInt() and 0xFF) or ((unescapedData[index + 7].toInt() and 0xFF) shl 8),
                                        vehicleSpeed = unescapedData[index + 31].toInt() and 0xFF,
                                        speedLimit = unescapedData[index + 30].toInt() and 0xFF,
                                        direction = direction
                                    )
                                )
                            } catch (e: Exception) {
                                // a record that cannot be decoded is skipped
                            }
                            // Advances even after a failed record, e.g. record 2 always starts at
                            // byte 41.
                            index += 35
                        }
                        // Replaces any message set earlier on this path, including those from the
                        // when branches and status 4.
                        errorMessage = "\n Data received successfully\n"

                        return recdCommand
                    }
                }
            } catch (e: Exception) {
                // Catches out-of-range indexes, bad ordinals and an unset LastSendMessage alike.
                errorMessage = "\n Error processing data: ${e.message}\n"

                return CommandTypeEnum.ERROR
            }
        }

}
