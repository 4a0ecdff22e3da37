/*
 * Decodes image frames from text laid out as consecutive 1024-character blocks into Android
 * bitmaps. After construction, buildVMSdatafeed reads fixed-width decimal header fields, unpacks
 * each block's pixel area into a column-by-row matrix of colour indices, and appends one duration
 * and one thumbnail per frame. buildthumbnailfrombytearray unpacks a single block given as bytes.
 * Both use createBitmapFromColorArray, and until one of them runs, width and height keep their 56
 * by 32 defaults.
 */
package com.example.exemlefile

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color

class VMSfile(FileName: String, Data: String) {
    var width = 56
    var fileNo = 1
    var height = 32
    var filename:String = ""
    var data = ""
    var currentframe = 0
    var framecount = 1
    var framedurations: MutableList<Int> = ArrayList()
    var thumbnails: MutableList<Bitmap> = ArrayList()


    init {
        this.data = Data
        this.filename = FileName
    }

    fun buildVMSdatafeed(){

        // Header fields are read from the first block only, and non-digit text throws
        // NumberFormatException.
        width = this.data.substring(16, 19).toInt()
        height = this.data.substring(13, 16).toInt()
        framecount = this.data.substring(6, 9).toInt()
        fileNo = this.data.substring(0, 3).toInt()

        // Each character packs two pixels, so a 56 by 32 image takes 896 characters, right-aligned
        // to the block end starting at offset 128.
        val totalpixels = (height * width)/2
        val dataoffset = 1024 - totalpixels

        val linesize = width*2

        for (i in 0 until framecount) {
            val currentframecolors = Array(width) { IntArray(height) }

            val frameoffset = i*1024
            // Throws StringIndexOutOfBoundsException unless data holds at least framecount full
            // 1024-character blocks.
            val vmsframe = this.data.substring(frameoffset, frameoffset+1024)

            //adds the frame's duration to framedurations
            framedurations.add(vmsframe.substring(9, 13).toInt())

            val pixeldata = this.data.substring(frameoffset + dataoffset, (frameoffset + dataoffset) + totalpixels)

            // Populate the colour matrix, two pixels per character

            for (i in pixeldata.indices) {
                val c = pixeldata[i]
                // A line of width*2 characters fills four rows. Within it, every 8 characters form
                // a 4-column by 4-row tile, two characters per row. For example, with width 56,
                // i=9 maps to columns 6 and 7 of row 0.
                val lnpos = i / linesize               // line position
                val lnind = (i - (lnpos * linesize)) // index into the line
                val sectpos = (lnind / 8)                  // line section position
                val sectpit = (lnind - sectpos * 8)      // index into the line section
                val pixpos = (sectpit / 2)                 // row within the line section
                val clusterindex = (sectpit - pixpos * 2) // pixel pair within the row
                val l = (sectpos * 4) + (clusterindex * 2)  // column
                val k = (lnpos * 4) + pixpos

                // The high nibble goes to the left pixel and the low nibble to the right.
                currentframecolors[l][k] = (c.code and 0xF0) shr 4
                currentframecolors[l + 1][k] = c.code and 0x0F
            }

            thumbnails.add(createBitmapFromColorArray(currentframecolors))
        }

    }

    /**
     * Unlike buildVMSdatafeed, this leaves fileNo, framecount and framedurations unchanged and
     * adds only one thumbnail.
     */
    fun buildthumbnailfrombytearray(data: ByteArray){

        height = data.sliceArray(13 until 16).toString(Charsets.UTF_8).toInt()
        width = data.sliceArray(16 until 19).toString(Charsets.UTF_8).toInt()

        var totalpixels = (height * width)/2
        var dataoffset = 1024 - totalpixels

        var linesize = width*2

        val currentframecolors = Array(width) { IntArray(height) }

        val pixeldata = data.copyOfRange(dataoffset, dataoffset+totalpixels)

        // Populate the colour matrix, two pixels per byte

        for (i in pixeldata.indices) {
            val c = pixeldata[i]
            val lnpos = i / linesize               // line position
            val lnind = (i - (lnpos * linesize)) // index into the line
            val sectpos = (lnind / 8)                  // line section position
            val sectpit = (lnind - sectpos * 8)      // index into the line section
            val pixpos = (sectpit / 2)                 // row within the line section
            val clusterindex = (sectpit - pixpos * 2) // pixel pair within the row
            val l = (sectpos * 4) + (clusterindex * 2)  // column
            val k = (lnpos * 4) + pixpos

            // Masking keeps the result between 0 and 15 even though toInt sign-extends negative
            // bytes.
            currentframecolors[l][k] = (c.toInt() and 0xF0) shr 4
            currentframecolors[l + 1][k] = c.toInt() and 0x0F
        }

        thumbnails.add(createBitmapFromColorArray(currentframecolors))

    }

    // Function to create a Bitmap from the output matrix
    fun createBitmapFromColorArray(colorArray: Array<IntArray> ): Bitmap {

        // The outer index is the column, so sm is the width and sp the height; an empty array
        // throws here.
        val sm = colorArray.size
        val sp = colorArray[0].size

        val bitmap = Bitmap.createBitmap(sm, sp, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val colouredpxls = IntArray(sm * sp)
        var idx = 0

        // Iterating rows outer and columns inner produces the row-major order that setPixels
        // expects with stride sm.
        for (j in 0 until sp) {
            for (i in 0 until sm) {

                // Indices above 5 render black, the same as 0.
                colouredpxls[idx] = when (colorArray[i][j]) {
                    0 -> Color.BLACK
                    1 -> Color.RED
                    2 -> Color.GREEN
                    3 -> Color.BLUE
                    4 -> Color.parseColor("#FFA500")
                    5 -> Color.WHITE
                    else -> Color.BLACK
                }
                idx++
            }
        }
        bitmap.setPixels(colouredpxls, 0, sm, 0, 0, sm, sp)

        return bitmap

    }


}
