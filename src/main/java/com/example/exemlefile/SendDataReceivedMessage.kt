/*
 * Formats one byte as two lowercase hex digits, treating it as unsigned, so -1 becomes "ff".
 */
package com.example.exemlefile

object SendDataReceivedMessage : (Byte) -> CharSequence {
    override fun invoke(it: Byte): CharSequence {
        return Integer.toString(it.toInt() and 0xff,
            16).padStart(2, '0')

    }

}
