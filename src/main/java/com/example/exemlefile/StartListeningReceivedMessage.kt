/*
 * Converts a byte to two lowercase hex digits, so 10 pads to "0a" and -1 masks to "ff".
 */
package com.example.exemlefile

object StartListeningReceivedMessage : (Byte) -> CharSequence {
    override fun invoke(it: Byte): CharSequence {
        return Integer.toString(it.toInt() and 0xff,
            16).padStart(2, '0')
    }


}
