/*
 * Parses a comma-separated line of decimal values into bytes, so "1,-2" gives [1, -2].
 */
package com.example.exemlefile

object ParseByteLine : (String) -> ByteArray {
    override fun invoke(line: String): ByteArray {
        val byteArray = ArrayList<Byte>()
        for (text in line.split(",")) {
            // toByte throws NumberFormatException on spaces, empty pieces or values outside
            // -128..127.
            byteArray.add(text.toByte())
        }
        return byteArray.toByteArray()
    }
}
