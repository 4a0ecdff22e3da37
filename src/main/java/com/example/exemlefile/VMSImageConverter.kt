/*
 * Converts between a 1024-byte VMS frame and an array of one colour index per pixel, and renders
 * text into such arrays. ConvertFrameFromVMSfile reads the ASCII digit header at the start of a
 * frame and the packed pixels stored as 4x4-pixel tiles at its end. It returns a 16-byte binary
 * header followed by one 4-bit index per pixel. bitmapArrayToVMSDataArray packs a row-major index
 * array back into that frame form. quicktextToBitmapArray and textToColorByteArray produce
 * row-major index arrays from text: the first with the bitmap font in displayValues, the second
 * with solid blocks sized by Android Paint measurement. No method keeps state between calls, and
 * displayValues is only read.
 */
package com.example.exemlefile

import android.graphics.Paint
import android.graphics.Typeface
import java.util.BitSet

class VMSImageConverter {
    /**
     * Each glyph is read through BitSet, so bit 0 (the lowest bit) of a column byte is the top
     * pixel row and bit 7 the bottom. The table has 96 entries, so valid indices are 0..95, which
     * is char codes 32..127; every caller checks this range and skips other characters.
     */
    val displayValues = arrayOf( // 5 column font glyphs, one byte per column, starting at ASCII space (32).
        byteArrayOf(
            0x00.toByte(),
            0x00.toByte(),
            0x00.toByte(),
            0x00.toByte(),
            0x00.toByte()
        ),  // Space
        byteArrayOf(
            0x00.toByte(),
            0x00.toByte(),
            0x5F.toByte(),
            0x00.toByte(),
            0x00.toByte()
        ),  // !
        byteArrayOf(
            0x00.toByte(),
            0x07.toByte(),
            0x00.toByte(),
            0x07.toByte(),
            0x00.toByte()
        ),  // "
        byteArrayOf(
            0x14.toByte(),
            0x7F.toByte(),
            0x14.toByte(),
            0x7F.toByte(),
            0x14.toByte()
        ),  // #
        byteArrayOf(
            0x24.toByte(),
            0x2A.toByte(),
            0x7F.toByte(),
            0x2A.toByte(),
            0x12.toByte()
        ),  // $
        byteArrayOf(
            0x23.toByte(),
            0x13.toByte(),
            0x08.toByte(),
            0x64.toByte(),
            0x62.toByte()
        ),  // %
        byteArrayOf(
            0x36.toByte(),
            0x49.toByte(),
            0x55.toByte(),
            0x22.toByte(),
            0x50.toByte()
        ),  // &
        byteArrayOf(
            0x00.toByte(),
            0x05.toByte(),
            0x03.toByte(),
            0x00.toByte(),
            0x00.toByte()
        ),  // '
        byteArrayOf(
            0x00.toByte(),
            0x1C.toByte(),
            0x22.toByte(),
            0x41.toByte(),
            0x00.toByte()
        ),  // (
        byteArrayOf(
            0x00.toByte(),
            0x41.toByte(),
            0x22.toByte(),
            0x1C.toByte(),
            0x00.toByte()
        ),  // )
        byteArrayOf(
            0x14.toByte(),
            0x08.toByte(),
            0x3E.toByte(),
            0x08.toByte(),
            0x14.toByte()
        ),  // *
        byteArrayOf(
            0x08.toByte(),
            0x08.toByte(),
            0x3E.toByte(),
            0x08.toByte(),
            0x08.toByte()
        ),  // +
        byteArrayOf(
            0x00.toByte(),
            0x50.toByte(),
            0x30.toByte(),
            0x00.toByte(),
            0x00.toByte()
        ),  // ,
        byteArrayOf(
            0x08.toByte(),
            0x08.toByte(),
            0x08.toByte(),
            0x08.toByte(),
            0x08.toByte()
        ),  // -
        byteArrayOf(
            0x00.toByte(),
            0x60.toByte(),
            0x60.toByte(),
            0x00.toByte(),
            0x00.toByte()
        ),  // .
        byteArrayOf(
            0x20.toByte(),
            0x10.toByte(),
            0x08.toByte(),
            0x04.toByte(),
            0x02.toByte()
        ),  // /
        byteArrayOf(
            0x3E.toByte(),
            0x51.toByte(),
            0x49.toByte(),
            0x45.toByte(),
            0x3E.toByte()
        ),  // 0
        byteArrayOf(
            0x00.toByte(),
            0x42.toByte(),
            0x7F.toByte(),
            0x40.toByte(),
            0x00.toByte()
        ),  // 1
        byteArrayOf(
            0x42.toByte(),
            0x61.toByte(),
            0x51.toByte(),
            0x49.toByte(),
            0x46.toByte()
        ),  // 2
        byteArrayOf(
            0x21.toByte(),
            0x41.toByte(),
            0x45.toByte(),
            0x4B.toByte(),
            0x31.toByte()
        ),  // 3
        byteArrayOf(
            0x18.toByte(),
            0x14.toByte(),
            0x12.toByte(),
            0x7F.toByte(),
            0x10.toByte()
        ),  // 4
        byteArrayOf(
            0x27.toByte(),
            0x45.toByte(),
            0x45.toByte(),
            0x45.toByte(),
            0x39.toByte()
        ),  // 5
        byteArrayOf(
            0x3C.toByte(),
            0x4A.toByte(),
            0x49.toByte(),
            0x49.toByte(),
            0x30.toByte()
        ),  // 6
        byteArrayOf(
            0x01.toByte(),
            0x71.toByte(),
            0x09.toByte(),
            0x05.toByte(),
            0x03.toByte()
        ),  // 7
        byteArrayOf(
            0x36.toByte(),
            0x49.toByte(),
            0x49.toByte(),
            0x49.toByte(),
            0x36.toByte()
        ),  // 8
        byteArrayOf(
            0x06.toByte(),
            0x49.toByte(),
            0x49.toByte(),
            0x29.toByte(),
            0x1E.toByte()
        ),  // 9
        byteArrayOf(
            0x00.toByte(),
            0x36.toByte(),
            0x36.toByte(),
            0x00.toByte(),
            0x00.toByte()
        ),  // :
        byteArrayOf(
            0x00.toByte(),
            0x56.toByte(),
            0x36.toByte(),
            0x00.toByte(),
            0x00.toByte()
        ),  // ;
        byteArrayOf(
            0x08.toByte(),
            0x14.toByte(),
            0x22.toByte(),
            0x41.toByte(),
            0x00.toByte()
        ),  // <
        byteArrayOf(
            0x14.toByte(),
            0x14.toByte(),
            0x14.toByte(),
            0x14.toByte(),
            0x14.toByte()
        ),  // =
        byteArrayOf(
            0x00.toByte(),
            0x41.toByte(),
            0x22.toByte(),
            0x14.toByte(),
            0x08.toByte()
        ),  // >
        byteArrayOf(
            0x02.toByte(),
            0x01.toByte(),
            0x51.toByte(),
            0x09.toByte(),
            0x06.toByte()
        ),  // ?
        byteArrayOf(
            0x32.toByte(),
            0x49.toByte(),
            0x79.toByte(),
            0x41.toByte(),
            0x3E.toByte()
        ),  // @
        byteArrayOf(
            0x7E.toByte(),
            0x11.toByte(),
            0x11.toByte(),
            0x11.toByte(),
            0x7E.toByte()
        ),  // A
        byteArrayOf(
            0x7F.toByte(),
            0x49.toByte(),
            0x49.toByte(),
            0x49.toByte(),
            0x36.toByte()
        ),  // B
        byteArrayOf(
            0x3E.toByte(),
            0x41.toByte(),
            0x41.toByte(),
            0x41.toByte(),
            0x22.toByte()
        ),  // C
        byteArrayOf(
            0x7F.toByte(),
            0x41.toByte(),
            0x41.toByte(),
            0x22.toByte(),
            0x1C.toByte()
        ),  // D
        byteArrayOf(
            0x7F.toByte(),
            0x49.toByte(),
            0x49.toByte(),
            0x49.toByte(),
            0x41.toByte()
        ),  // E
        byteArrayOf(
            0x7F.toByte(),
            0x09.toByte(),
            0x09.toByte(),
            0x09.toByte(),
            0x01.toByte()
        ),  // F
        byteArrayOf(
            0x3E.toByte(),
            0x41.toByte(),
            0x49.toByte(),
            0x49.toByte(),
            0x7A.toByte()
        ),  // G
        byteArrayOf(
            0x7F.toByte(),
            0x08.toByte(),
            0x08.toByte(),
            0x08.toByte(),
            0x7F.toByte()
        ),  // H
        byteArrayOf(
            0x00.toByte(),
            0x41.toByte(),
            0x7F.toByte(),
            0x41.toByte(),
            0x00.toByte()
        ),  // I
        byteArrayOf(
            0x20.toByte(),
            0x40.toByte(),
            0x41.toByte(),
            0x3F.toByte(),
            0x01.toByte()
        ),  // J
        byteArrayOf(
            0x7F.toByte(),
            0x08.toByte(),
            0x14.toByte(),
            0x22.toByte(),
            0x41.toByte()
        ),  // K
        byteArrayOf(
            0x7F.toByte(),
            0x40.toByte(),
            0x40.toByte(),
            0x40.toByte(),
            0x40.toByte()
        ),  // L
        byteArrayOf(
            0x7F.toByte(),
            0x02.toByte(),
            0x0C.toByte(),
            0x02.toByte(),
            0x7F.toByte()
        ),  // M
        byteArrayOf(
            0x7F.toByte(),
            0x04.toByte(),
            0x08.toByte(),
            0x10.toByte(),
            0x7F.toByte()
        ),  // N
        byteArrayOf(
            0x3E.toByte(),
            0x41.toByte(),
            0x41.toByte(),
            0x41.toByte(),
            0x3E.toByte()
        ),  // O
        byteArrayOf(
            0x7F.toByte(),
            0x09.toByte(),
            0x09.toByte(),
            0x09.toByte(),
            0x06.toByte()
        ),  // P
        byteArrayOf(
            0x3E.toByte(),
            0x41.toByte(),
            0x51.toByte(),
            0x21.toByte(),
            0x5E.toByte()
        ),  // Q
        byteArrayOf(
            0x7F.toByte(),
            0x09.toByte(),
            0x19.toByte(),
            0x29.toByte(),
            0x46.toByte()
        ),  // R
        byteArrayOf(
            0x46.toByte(),
            0x49.toByte(),
            0x49.toByte(),
            0x49.toByte(),
            0x31.toByte()
        ),  // S
        byteArrayOf(
            0x01.toByte(),
            0x01.toByte(),
            0x7F.toByte(),
            0x01.toByte(),
            0x01.toByte()
        ),  // T
        byteArrayOf(
            0x3F.toByte(),
            0x40.toByte(),
            0x40.toByte(),
            0x40.toByte(),
            0x3F.toByte()
        ),  // U
        byteArrayOf(
            0x1F.toByte(),
            0x20.toByte(),
            0x40.toByte(),
            0x20.toByte(),
            0x1F.toByte()
        ),  // V
        byteArrayOf(
            0x3F.toByte(),
            0x40.toByte(),
            0x38.toByte(),
            0x40.toByte(),
            0x3F.toByte()
        ),  // W
        byteArrayOf(
            0x63.toByte(),
            0x14.toByte(),
            0x08.toByte(),
            0x14.toByte(),
            0x63.toByte()
        ),  // X
        byteArrayOf(
            0x07.toByte(),
            0x08.toByte(),
            0x70.toByte(),
            0x08.toByte(),
            0x07.toByte()
        ),  // Y
        byteArrayOf(
            0x61.toByte(),
            0x51.toByte(),
            0x49.toByte(),
            0x45.toByte(),
            0x43.toByte()
        ),  // Z
        byteArrayOf(
            0x00.toByte(),
            0x00.toByte(),
            0x7F.toByte(),
            0x41.toByte(),
            0x41.toByte()
        ),  // [
        byteArrayOf(
            0x02.toByte(),
            0x04.toByte(),
            0x08.toByte(),
            0x10.toByte(),
            0x20.toByte()
        ),  // Backslash
        byteArrayOf(
            0x41.toByte(),
            0x41.toByte(),
            0x7F.toByte(),
            0x00.toByte(),
            0x00.toByte()
        ),  // ]
        byteArrayOf(
            0x04.toByte(),
            0x02.toByte(),
            0x01.toByte(),
            0x02.toByte(),
            0x04.toByte()
        ),  // ^
        byteArrayOf(
            0x40.toByte(),
            0x40.toByte(),
            0x40.toByte(),
            0x40.toByte(),
            0x40.toByte()
        ),  // _
        byteArrayOf(
            0x00.toByte(),
            0x01.toByte(),
            0x02.toByte(),
            0x04.toByte(),
            0x00.toByte()
        ),  // `
        byteArrayOf(
            0x20.toByte(),
            0x54.toByte(),
            0x54.toByte(),
            0x54.toByte(),
            0x78.toByte()
        ),  // a
        byteArrayOf(
            0x7F.toByte(),
            0x48.toByte(),
            0x44.toByte(),
            0x44.toByte(),
            0x38.toByte()
        ),  // b
        byteArrayOf(
            0x38.toByte(),
            0x44.toByte(),
            0x44.toByte(),
            0x44.toByte(),
            0x20.toByte()
        ),  // c
        byteArrayOf(
            0x38.toByte(),
            0x44.toByte(),
            0x44.toByte(),
            0x48.toByte(),
            0x7F.toByte()
        ),  // d
        byteArrayOf(
            0x38.toByte(),
            0x54.toByte(),
            0x54.toByte(),
            0x54.toByte(),
            0x18.toByte()
        ),  // e
        byteArrayOf(
            0x08.toByte(),
            0x7E.toByte(),
            0x09.toByte(),
            0x01.toByte(),
            0x02.toByte()
        ),  // f
        byteArrayOf(
            0x0C.toByte(),
            0x52.toByte(),
            0x52.toByte(),
            0x52.toByte(),
            0x3E.toByte()
        ),  // g
        byteArrayOf(
            0x7F.toByte(),
            0x08.toByte(),
            0x04.toByte(),
            0x04.toByte(),
            0x78.toByte()
        ),  // h
        byteArrayOf(
            0x00.toByte(),
            0x44.toByte(),
            0x7D.toByte(),
            0x40.toByte(),
            0x00.toByte()
        ),  // i
        byteArrayOf(
            0x20.toByte(),
            0x40.toByte(),
            0x44.toByte(),
            0x3D.toByte(),
            0x00.toByte()
        ),  // j
        byteArrayOf(
            0x7F.toByte(),
            0x10.toByte(),
            0x28.toByte(),
            0x44.toByte(),
            0x00.toByte()
        ),  // k
        byteArrayOf(
            0x00.toByte(),
            0x41.toByte(),
            0x7F.toByte(),
            0x40.toByte(),
            0x00.toByte()
        ),  // l
        byteArrayOf(
            0x7C.toByte(),
            0x04.toByte(),
            0x18.toByte(),
            0x04.toByte(),
            0x78.toByte()
        ),  // m
        byteArrayOf(
            0x7C.toByte(),
            0x08.toByte(),
            0x04.toByte(),
            0x04.toByte(),
            0x78.toByte()
        ),  // n
        byteArrayOf(
            0x38.toByte(),
            0x44.toByte(),
            0x44.toByte(),
            0x44.toByte(),
            0x38.toByte()
        ),  // o
        byteArrayOf(
            0x7C.toByte(),
            0x14.toByte(),
            0x14.toByte(),
            0x14.toByte(),
            0x08.toByte()
        ),  // p
        byteArrayOf(
            0x08.toByte(),
            0x14.toByte(),
            0x14.toByte(),
            0x18.toByte(),
            0x7C.toByte()
        ),  // q
        byteArrayOf(
            0x7C.toByte(),
            0x08.toByte(),
            0x04.toByte(),
            0x04.toByte(),
            0x08.toByte()
        ),  // r
        byteArrayOf(
            0x48.toByte(),
            0x54.toByte(),
            0x54.toByte(),
            0x54.toByte(),
            0x20.toByte()
        ),  // s
        byteArrayOf(
            0x04.toByte(),
            0x3F.toByte(),
            0x44.toByte(),
            0x40.toByte(),
            0x20.toByte()
        ),  // t
        byteArrayOf(
            0x3C.toByte(),
            0x40.toByte(),
            0x40.toByte(),
            0x20.toByte(),
            0x7C.toByte()
        ),  // u
        byteArrayOf(
            0x1C.toByte(),
            0x20.toByte(),
            0x40.toByte(),
            0x20.toByte(),
            0x1C.toByte()
        ),  // v
        byteArrayOf(
            0x3C.toByte(),
            0x40.toByte(),
            0x30.toByte(),
            0x40.toByte(),
            0x3C.toByte()
        ),  // w
        byteArrayOf(
            0x44.toByte(),
            0x28.toByte(),
            0x10.toByte(),
            0x28.toByte(),
            0x44.toByte()
        ),  // x
        byteArrayOf(
            0x0C.toByte(),
            0x50.toByte(),
            0x50.toByte(),
            0x50.toByte(),
            0x3C.toByte()
        ),  // y
        byteArrayOf(
            0x44.toByte(),
            0x64.toByte(),
            0x54.toByte(),
            0x4C.toByte(),
            0x44.toByte()
        ),  // z
        byteArrayOf(
            0x00.toByte(),
            0x08.toByte(),
            0x36.toByte(),
            0x41.toByte(),
            0x00.toByte()
        ),  // {
        byteArrayOf(
            0x00.toByte(),
            0x00.toByte(),
            0x7F.toByte(),
            0x00.toByte(),
            0x00.toByte()
        ),  // |
        byteArrayOf(
            0x00.toByte(),
            0x41.toByte(),
            0x36.toByte(),
            0x08.toByte(),
            0x00.toByte()
        ),  // }
        byteArrayOf(
            0x10.toByte(),
            0x08.toByte(),
            0x08.toByte(),
            0x10.toByte(),
            0x08.toByte()
        ),  // ~
        byteArrayOf(
            0x00.toByte(),
            0x06.toByte(),
            0x09.toByte(),
            0x09.toByte(),
            0x06.toByte()
        )   // degree symbol instead of ASCII DEL.
    )

    /**
     * Parses the decimal header fields with String.toInt, so a non-digit in any field throws
     * NumberFormatException. It then undoes the tile order of the packed pixels and splits each
     * byte into two indices. Input must hold at least 1024 bytes; only the first 1024 are read.
     */
    fun ConvertFrameFromVMSfile(filedata: ByteArray): ByteArray {
        // Rebuild a 16 byte header followed by one colour index per pixel from a saved VMS frame.
        val headerLength = 16
        // The packed pixel data always ends at offset 1024, so any bytes after it are ignored.
        val fileLength = 1024
        require(filedata.size >= fileLength) { "VMS frame data must be $fileLength bytes" }
        val charset = Charsets.UTF_8
        // Header fields are fixed-width ASCII digits: frame index at 0..2, animation mode at 3..5,
        // colour library at 6..8 and frame delay at 9..12. bitmapArrayToVMSDataArray writes its
        // fixed "0010010001" into offsets 3..12, which reads back here as mode 1, library 1 and
        // delay 1.
        val frameIndex = String(filedata, 0, 3, charset).toInt()

        //get frame width and height
        val imgCols = String(filedata, 17, 2, charset).toInt()
        // bitmapArrayToVMSDataArray writes rows and columns as three digits at offsets 13..15 and
        // 16..18, but only the last two digits of each are read here. A size therefore comes back
        // as written only when it is below 100.
        val imgRows = String(filedata, 14, 2, charset).toInt()
        // A field such as "-1" parses to a negative size, which would make the array sizes below
        // invalid, so it is rejected here.
        require(imgCols >= 0 && imgRows >= 0) { "Invalid VMS frame size" }

        val frameDelay = String(filedata, 9, 4, charset).toInt()
        val animationMode = String(filedata, 3, 3, charset).toInt()
        val colorLib = String(filedata, 6, 3, charset).toInt()

        // Pixel count, e.g. 48 columns x 32 rows = 1536.
        val imgLen = imgCols * imgRows

        // Output layout is 16 header bytes, then one colour index per pixel in row-major order.
        // Header bytes not set below stay 0.
        val output = ByteArray(imgLen + headerLength)
        // Frame index is stored low byte first, e.g. 300 becomes bytes 44 and 1.
        output[0] = (frameIndex and 0xFF).toByte()
        output[1] = ((frameIndex shr 8) and 0xFF).toByte()
        output[2] = imgRows.toByte()
        output[4] = imgCols.toByte()
        output[6] = animationMode.toByte()
        // toByte keeps only the low 8 bits, so a delay of 300 is stored as 44; rows, columns, mode
        // and library are truncated the same way.
        output[8] = frameDelay.toByte()
        output[10] = colorLib.toByte()

        //Begin image conversion

        // the packed image (two pixels per byte) sits at the end of the 1024 byte file
        val compressedSize = imgLen / 2
        // Two pixels per byte, e.g. 1536 pixels give 768 bytes, read from file offsets 256..1023.
        require(compressedSize <= fileLength) { "Invalid VMS frame size" }
        // When either half-size is 0 the tile loops below do not run, so there is nothing to
        // bound.
        if (imgRows / 2 > 0 && imgCols / 2 > 0) {
            // highest offsets touched by the block copy below
            val lastI = ((imgRows / 2 - 1) / 2) * 2
            // These are the last i and j the tile loops take. Both step by 2, so the last value is
            // the largest even number below the limit, e.g. 32 rows give rows/2 = 16 and lastI =
            // 14, and 48 columns give halfCols = 24 and lastJ = 22.
            val lastJ = ((imgCols / 2 - 1) / 2) * 2
            // Highest destination index of the last tile, its dbrOffset plus threeHalfCols + 1,
            // e.g. 14*48 + 22 + 72 + 1 = 767.
            val maxDst = lastI * imgCols + lastJ + imgCols * 3 / 2 + 1
            // Highest source index of the last tile, its scrOffset plus 7, e.g. 22*4 + 14*48 + 7 =
            // 767.
            val maxSrc = lastJ * 4 + lastI * imgCols + 7
            // Every offset grows with i and j, so if the last tile fits, every earlier one does
            // too. For 48x32 both maxima are 767 < 768, so the frame passes. Sizes whose last tile
            // would reach past the packed data throw IllegalArgumentException here instead of an
            // index error later.
            require(maxDst < compressedSize && maxSrc < compressedSize) { "Invalid VMS frame size" }
        }
        // The packed pixels are the last compressedSize bytes of the 1024-byte frame.
        val compressedImageData = filedata.copyOfRange(fileLength - compressedSize, fileLength)
        // Packed pixels in plain row-major order, halfCols bytes per pixel row.
        val rowMajorImage = ByteArray(compressedSize)

        //get correct Row-Major Ordered Image Matrix
        for (i in 0 until imgRows / 2 step 2) {
            // Each step of i covers four pixel rows and each step of j covers four pixel columns
            // (two bytes), so one iteration moves one 4x4-pixel tile.
            val halfCols = imgCols / 2
            for (j in 0 until halfCols step 2) {
                // i*imgCols bytes equals 2*i pixel rows of halfCols bytes. Because i steps by 2,
                // consecutive bands start four rows apart.
                val rowStart = i * imgCols
                // In the file each tile is 8 consecutive bytes, and j*4 advances by 8 per tile
                // since j steps by 2. A band of four rows takes 2*imgCols bytes in both layouts,
                // so rowStart is the same band offset on both sides.
                val scrOffset = j * 4 + rowStart
                val dbrOffset = j + rowStart
                val threeHalfCols = imgCols * 3 / 2
                // (destination offset, source offset) of the 8 bytes of one stored block
                for ((dst, src) in listOf(
                    0 to 0,
                    1 to 1,
                    halfCols to 2,
                    halfCols + 1 to 3,
                    imgCols to 4,
                    imgCols + 1 to 5,
                    threeHalfCols to 6,
                    threeHalfCols + 1 to 7
                )) {
                    // Two bytes go to each of four consecutive pixel rows. For example, with 48
                    // columns, i = 0 and j = 2, source bytes 8..15 land at destinations 2, 3, 26,
                    // 27, 48, 49, 74 and 75.
                    rowMajorImage[dbrOffset + dst] = compressedImageData[scrOffset + src]
                }
            }
        }

        // Copy into the CLUT data block
        var bitmapperI = headerLength
        // Each packed byte yields two output entries, so writing stops at 16 + 2*compressedSize.
        // With an odd pixel count, the last output entry is left at 0.
        for (scrOffset in 0 until compressedSize) {
            //split each byte into its two 4 bit colour indices
            val packed = rowMajorImage[scrOffset].toInt()
            // toInt sign-extends, but the masks keep only the two nibbles, e.g. 0xA3 (-93) gives
            // 10 in the high nibble and then 3 in the low nibble.
            output[bitmapperI++] = ((packed and 0x00F0) shr 4).toByte()
            output[bitmapperI++] = (packed and 0x000F).toByte()
        }

        // Size is imgCols*imgRows + 16.
        return output
    }

    /**
     * Packs a row-major array of colour indices two per byte, writes the ASCII header, and lays
     * the packed bytes out as 8-byte tiles at the end of a 1024-byte frame, the reverse of
     * ConvertFrameFromVMSfile. bitmapData must have an even length of at most imgRows*imgCols.
     * Sizes whose last tile reaches past imgLen throw ArrayIndexOutOfBoundsException in the tile
     * loop.
     */
    fun bitmapArrayToVMSDataArray(
        bitmapData: ByteArray,
        fileNumb: Int,
        imgCols: Int,
        imgRows: Int
    ): ByteArray {
        // Packed size in bytes, e.g. 48x32 gives 768.
        val imgLen = imgRows * imgCols / 2
        val vmsImgArray = ByteArray(imgLen)
        //file numbers are limited to three digits
        val fnumbUpdate = if (fileNumb > 999) 999 else fileNumb

        //put together VMS header data
        val headerPtr = ((if (fnumbUpdate < 100) "0" else "")
                + (if (fnumbUpdate < 10) "0" else "")
                + fnumbUpdate + "0010010001"
                + (if (imgRows < 100) "0" else "") + imgRows
                + (if (imgCols < 100) "0" else "") + imgCols)
        // For file number 7, 32 rows and 48 columns, the header is "0070010010001032048", 19
        // bytes. Sizes of 1000 or more add digits and shift the later fields.
        val headerBytes = headerPtr.toByteArray(Charsets.UTF_8)
        // Starts zero-filled, so any bytes between the header and the pixel data stay 0.
        val vmsFrameData = ByteArray(1024)
        for (j in 0 until headerBytes.size) vmsFrameData[j] = headerBytes[j]

        //pack two colour indices into each byte, the first one in the upper nibble
        var downgradeData = 0
        // Reads i + 1 on every step, so an odd-length input throws on its last element. For
        // example, indices 3 and 10 pack to 0x3A.
        for (i in 0 until bitmapData.size step 2) {
            // Only the second index is masked to 4 bits. toByte keeps 8 bits of the shifted first
            // index, so indices are expected in 0..15.
            vmsImgArray[downgradeData++] =
                ((bitmapData[i].toInt() shl 4) or (bitmapData[i + 1].toInt() and 0x000F)).toByte()
        }

        //copy image data into vmu file data array
        val vmsStartIndex = 1024 - imgLen
        // The packed data fills offsets 1024 - imgLen through 1023, e.g. 256..1023 for 48x32. The
        // loops mirror the tile order that ConvertFrameFromVMSfile reverses.
        for (i in 0 until imgRows / 2 step 2) {
            val halfCols = imgCols / 2
            for (j in 0 until halfCols step 2) { //pixels divide by 2 since data is in nibbles
                val rowStart = i * imgCols
                // Each 4x4-pixel tile is written as 8 consecutive bytes, and a band of four rows
                // starts rowStart bytes further on.
                val blockStart = j * 4 + vmsStartIndex + rowStart
                val dbrOffset = rowStart + j
                // Takes two bytes from each of four consecutive pixel rows, at offsets 0,
                // halfCols, imgCols and 3*halfCols from dbrOffset.
                vmsFrameData[blockStart] = vmsImgArray[dbrOffset]
                vmsFrameData[blockStart + 1] = vmsImgArray[dbrOffset + 1]
                vmsFrameData[blockStart + 2] = vmsImgArray[dbrOffset + halfCols]
                vmsFrameData[blockStart + 3] = vmsImgArray[dbrOffset + 1 + halfCols]
                vmsFrameData[blockStart + 4] = vmsImgArray[dbrOffset + imgCols]
                vmsFrameData[blockStart + 5] = vmsImgArray[dbrOffset + 1 + imgCols]
                val threeHalfCols = imgCols * 3 / 2
                vmsFrameData[blockStart + 6] = vmsImgArray[dbrOffset + threeHalfCols]
                vmsFrameData[blockStart + 7] = vmsImgArray[dbrOffset + 1 + threeHalfCols]
            }
        }
        // Always 1024 bytes.
        return vmsFrameData
    }

    /**
     * Renders up to three lines of text with the built in font into a row-major array of colour indices.
     *
     * When only the first line is filled, its length picks the font scale (4x, 3x, 2x or 1x),
     * otherwise all three lines are drawn at 1x, each trimmed to 8 chars.
     * @param imgCols - the width of your desired image
     * @param imgRows - the height of your desired image
     */
    fun quicktextToBitmapArray(
        data: Array<String>,
        sendColors: Array<Int>,
        imgCols: Int,
        imgRows: Int
    ): ByteArray {
        //column-major pixel matrix
        val pixelColumns = Array(imgCols) { ByteArray(imgRows) }

        //colour index for each selectable sending colour
        val colorswitch = arrayOf(
            0x04.toByte(),
            0x01.toByte(),
            0x02.toByte(),
            0x03.toByte(),
            0x05.toByte()
        )
        // only one text row condition
        if (data[1].isEmpty() && data[2].isEmpty())  //condition for loading data
        {
            //single line chosen color
            val chosenColor = colorswitch[sendColors[0]]

            // sendColors[0] picks one of the five colorswitch entries, so its value must be 0..4;
            // it is read before this check. An empty first line with both other lines empty draws
            // nothing, and the result is all zeros.
            if (data[0].isNotEmpty()) {
                //option two text with 4x scale font
                if (data[0].length < 3) {
                    //parse through the font file ascii data and set the pixels of each lit font bit
                    var colIndex = if ((data[0].length == 1)) 14 else 0

                    // At 4x a glyph is 20 columns wide. A single character starts at 14 and spans
                    // 14..33; two characters start at 0.
                    for (tempChar: Char in data[0].toCharArray()) {
                        //converted to 0-95 index
                        val charIndex = tempChar.code - 32

                        // Characters outside the table are skipped without advancing colIndex, so
                        // they take no space.
                        if ((charIndex >= 0) && (charIndex < displayValues.size)) {
                            for (j: Byte in displayValues[charIndex]) {
                                // BitSet.valueOf maps the byte's lowest bit to index 0, which is
                                // drawn as the top row.
                                val fontbits =
                                    BitSet.valueOf(byteArrayOf(j)) //bits of one glyph column

                                // Each glyph column is repeated as four pixel columns, and each
                                // lit bit fills four pixel rows, so rows 0..31 can be written.
                                for (sx in 0..3) {
                                    for (fontby in 0..7) {
                                        for (sy in 0..3) {
                                            if (fontbits.get(fontby)) {
                                                pixelColumns[colIndex][((fontby * 4) + sy)] = chosenColor
                                            }
                                        }
                                    }
                                    colIndex++
                                }
                            }

                            // A 6-column gap follows each character, so two characters occupy
                            // 0..19 and 26..45 and need at least 46 columns.
                            colIndex += 6
                        }
                    }
                } //option 3 text with 3x scale font
                else if (data[0].length < 4) {
                    // In this branch the length is always 3, so drawing starts at column 0. Each
                    // character takes 15 columns plus a 1-column gap, so three characters need 48
                    // columns.
                    var colIndex = if (data[0].length < 3) ((imgCols / 2) - 7 - (data[0].length * 8)) else 0

                    for (tempChar: Char in data[0].toCharArray()) {
                        //converted to 0-95 index
                        val charIndex = tempChar.code - 32

                        if ((charIndex >= 0) && (charIndex < displayValues.size)) {
                            for (j: Byte in displayValues[charIndex]) {
                                val fontbits: BitSet =  //bits of one glyph column
                                    BitSet.valueOf(
                                        byteArrayOf(
                                            j
                                        )
                                    )

                                for (sx in 0..2) {
                                    for (fontby in 0..7) {
                                        for (sy in 0..2) {
                                            if (fontbits.get(fontby)) {
                                                // Rows are shifted down by 3, so this scale uses
                                                // rows 3..26.
                                                pixelColumns[colIndex][(fontby * 3) + 3 + sy] =
                                                    chosenColor
                                            }
                                        }
                                    }
                                    colIndex++
                                }
                            }

                            colIndex++
                        }
                    }
                } //condition for the medium 2x scale font
                else if (data[0].length < 5) {
                    // In this branch the length is always 4, so colIndex starts at 0 and rowIndex
                    // at 7. Each glyph is 10 columns wide and uses rows 7..22.
                    var colIndex = if ((data[0].length < 4)) ((imgCols / 2) - 5 - (data[0].length * 6)) else 0
                    var rowIndex = if (data[0].length >= 5) 0 else 7

                    for (tempChar: Char in data[0].toCharArray()) {
                        //converted to 0-95 index
                        val charIndex = tempChar.code - 32

                        if ((charIndex >= 0) && (charIndex < displayValues.size)) {
                            for (j: Byte in displayValues[charIndex]) {
                                val fontbits: BitSet =  //bits of one glyph column
                                    BitSet.valueOf(
                                        byteArrayOf(
                                            j
                                        )
                                    )

                                for (sx in 0..1) {
                                    for (fontby in 0..7) {
                                        for (sy in 0..1) {
                                            if (fontbits.get(fontby)) {
                                                pixelColumns[colIndex][(fontby * 2) + rowIndex + (sy)] =
                                                    chosenColor
                                            }
                                        }
                                    }
                                    colIndex++
                                }
                            }

                            //check for text bounds, continue on the next text row
                            if ((colIndex >= (imgCols - 12))) {
                                // Checked after each character. With 48 columns, characters start
                                // at 0, 12, 24 and 36; only after the fourth does colIndex (46)
                                // reach 36 or more, so the wrap moves the drawing 14 rows down
                                // once nothing is left to draw.
                                rowIndex += 14
                                colIndex = 0
                            } else {
                                colIndex += 2
                            }
                        }
                    }
                } //default is a 1x scale font, 8 chars per row
                else {
                    // Trims the caller's array element in place, not a copy.
                    if (data[0].length > 8) {
                        data[0] = data[0].substring(0, 8)
                    }

                    // Centres the text at 6 columns per character, e.g. 8 characters on 48 columns
                    // start at 0 and 5 characters start at 9. A negative start throws, so imgCols
                    // must be at least 6 per character.
                    var colIndex = (imgCols / 2 - (data[0].length * 3))
                    // 1x glyphs use rows 10..17.
                    var rowIndex = 10

                    for (tempChar: Char in data[0].toCharArray()) {
                        //converted to 0-95 index
                        val charIndex = tempChar.code - 32

                        if ((charIndex >= 0) && (charIndex < displayValues.size)) {
                            for (j: Byte in displayValues[charIndex]) {
                                val fontbits =
                                    BitSet.valueOf(byteArrayOf(j)) //bits of one glyph column

                                for (fontby in 0..7) {
                                    if (fontbits.get(fontby)) {
                                        pixelColumns[colIndex][(rowIndex + (fontby))] = chosenColor
                                    }
                                }
                                colIndex++
                            }

                            colIndex++

                            //wrap to the next text row
                            if ((colIndex >= imgCols)) {
                                // With 8 characters on 48 columns, colIndex reaches 48 only after
                                // the last character, so this wrap then has no visible effect.
                                rowIndex += 9
                                colIndex = 0
                            }
                        }
                    }
                }
            }
        }
        //three rows of 1x scale text
        else {
            // The three lines start at rows 0, 9 and 18 and reach row 25, so imgRows must be at
            // least 26.
            var rowIndex = 0

            //loop through all three strings to add multiline text
            for (index in 0..<3) {
                //empty lines automatically generate the space character
                if ((data[index].isEmpty())) {
                    // Replaces the caller's element. The space glyph draws nothing, so an empty
                    // line stays blank but keeps its 9 rows.
                    data[index] = " "
                }

                // Trims the caller's element in place, as on the single-line path.
                if (data[index].length > 8) {
                    data[index] = data[index].substring(0, 8)
                }

                // Each line has its own colour, so sendColors needs three entries, each 0..4.
                val chosenColor = colorswitch[sendColors[index]]
                var colIndex = (imgCols / 2 - (data[index].length * 3))

                for (tempChar: Char in data[index].toCharArray()) {
                    //converted to 0-95 index
                    val charIndex = tempChar.code - 32

                    //if a character is illegal do not attempt to load it
                    if ((charIndex >= 0) && (charIndex < displayValues.size)) {
                        for (j: Byte in displayValues[charIndex]) {
                            val fontbits =
                                BitSet.valueOf(byteArrayOf(j)) //bits of one glyph column

                            for (fontby in 0..7) {
                                if (fontbits.get(fontby)) {
                                    pixelColumns[colIndex][(rowIndex + (fontby))] = chosenColor
                                }
                            }
                            colIndex++
                        }
                        colIndex++
                    }
                }

                // Each line takes 8 glyph rows plus 1 blank row.
                rowIndex += 9
            }
        }

        //transfer the column-major matrix into a row-major array
        var index2 = 0
        // Pixel (column c, row r) ends up at index r*imgCols + c.
        val dbrTemp = ByteArray(imgRows * imgCols)
        // pixelColumns is indexed [column][row], so the loops walk rows in the outer loop to produce a
        // row-major result.
        for (r2 in 0..<imgRows) {
            for (c2 in 0..<imgCols) {
                dbrTemp[index2] = pixelColumns[c2][r2]
                index2++
            }
        }

        // imgRows*imgCols entries, each 0 or a colorswitch value. This is the form
        // bitmapArrayToVMSDataArray packs.
        return dbrTemp
    }

    /**
     * Fills a width x height array of colour indices with one block per character of each text line,
     * the block width taken from the monospace glyph width at the given text size.
     * @param colorArray - colour index for each line, lines without an entry get 0
     * @param width - the width of your desired image
     * @param height - the height of your desired image
     */
    fun textToColorByteArray(
        textArray: Array<String>,
        textSize: Float,
        colorArray: Array<Int>,
        width: Int,
        height: Int
    ): ByteArray {
        // Row-major result. Pixels not covered by a block stay 0.
        val dbrTemp = ByteArray(width * height)

        // build and setup the render object
        val textPaint = Paint()
        // The first line starts at row textSize truncated, e.g. 12.5 gives 12, so the rows above
        // it stay 0.
        var row = textSize.toInt()
        textPaint.textSize = textSize
        textPaint.isAntiAlias = true;
        textPaint.textAlign = Paint.Align.LEFT
        // The Paint only measures character widths through measureText; no glyph is drawn.
        textPaint.typeface = Typeface.MONOSPACE

        // temp building structure to convert from 2d back into 1d array
        val temp2d = Array<ByteArray>(height) { ByteArray(width) }

        //render text array
        for (i in textArray.indices) {
            // Once row reaches height, the remaining lines are skipped.
            if (row < height) {
                val aText = textArray[i]

                // A line with no colorArray entry gets index 0, which looks the same as
                // background.
                val colorChoice =
                    if ((i >= 0) && (i <= colorArray.size - 1)) colorArray[i] else 0
                //fill in individual chars
                for (j in aText.indices) {
                    // The width is measured per character and truncated, e.g. 7.2 becomes 7. A
                    // width of 0 fills nothing.
                    val cWidth = textPaint.measureText(aText[j].toString()).toInt()
                    // Positions assume every earlier character has the width of this one, which
                    // holds for the monospace typeface.
                    val col = j * cWidth
                    //check for overrun
                    if (col < width) {
                        // Each block is (5 + textSize).toInt() rows tall, e.g. textSize 12 fills
                        // rows 12..28, clipped at height.
                        for (h in 0..<(5 + textSize).toInt()) {
                            if (row + h < height) {
                                for (c in 0..<cWidth) {
                                    if (col + c < width) {
                                        // toByte keeps the low 8 bits of the chosen colour.
                                        temp2d[row + h][col + c] = colorChoice.toByte()
                                    } else break
                                }
                            } else break
                        }
                    } else {
                        // Stops this line at the first character starting past the right edge; the
                        // next line still runs.
                        break
                    }
                }

                // The next line starts right after this block, e.g. row 29 when textSize is 12.
                row += (5 + textSize).toInt()
            } else break
        }

        //distill to a 1d array to return
        var pcnt = 0
        var row2 = 0
        // Copies temp2d row by row into dbrTemp. pcnt and row2 always hold the same value.
        while (pcnt < height) {
            for (i in 0..<width) {
                dbrTemp[row2 * width + i] = temp2d[row2][i]
            }
            row2++
            pcnt++
        }

        // width*height entries, one colour index per pixel.
        return dbrTemp
    }
}
