/*
 * Maps command and reply type names to integer codes, and fromInt turns a received code back into
 * an entry.
 */
package com.example.exemlefile

enum class CommandTypeEnum(val value: Int) {
    NONE(0x00),
    VERSION_REQUEST(0x01),
    VMS_ON_OFF (0x02),
    SOFT_RESET (0x03),
    GET_HWCONFIG (0x04),
    GET_STATUS (0x05),
    STOP_RENDERING (0x06),
    START_RENDERING (0x07),
    SET_RADAR (0x08),
    ADD_FRAME (0x09),
    ADD_FRAME_RADAR (0x0A),
    SET_USER_PASS (0x0B),
    GET_PASS (0x0C),
    SET_AB_CMD (0x0D),
    GET_FRAME (0x0E),
    AB_CONFIG_FLAG(0xF),
    VMS_UP_DOWN(0x10),
    CMD_ACK(0x11),           // 17
    CMD_NAC(0x12),           // 18
    REQUEST_RECORDS(0x1F),
    RECORDS_ACK(0x20),
    AB_POWER_P(0x32),
    AB_UP_U(0x33),
    AB_DOWN_D(0x34),
    AB_BEACON_W(0x35),
    AB_WL_P(0x36),
    AB_WR_P(0x37),
    AB_SEQUENCE_Q(0x38),
    AB_ENABLE_E(0x39),

    UNKNOWN(0x64),

    // Ack/Nack pair
    ACK (0x61),
    NACK (0x60),
    OK(0xC8),              // 200
    ERROR(0xC9),           // 201
    RESEND(0xCA);          // 202

    companion object {
        /**
         * It searches by value, not ordinal, and an unlisted code such as 0x13 yields null rather
         * than UNKNOWN.
         */
        fun fromInt(value: Int) = entries.firstOrNull { it.value == value }
    }
}
