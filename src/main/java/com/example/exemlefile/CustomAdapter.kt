/*
 * Feeds a list of VMSfile items into a list view, with one row per file showing its number, first
 * thumbnail, name and frame count. Row buttons are bound with the item and index 0 or 1, and the
 * companion handlers pass a selection to the listener with the radar flag false or true. A
 * thumbnail tap advances the item's own currentframe, so the frame position lives on the VMSfile
 * and not on the row.
 */
package com.example.exemlefile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

class CustomAdapter(
    private val context: Context,
    private val dataSource: List<VMSfile> ,
    private val listener: OnItemSelectListener
) : BaseAdapter() {

    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
        return dataSource.size
    }

    override fun getItem(position: Int): Any {
        return dataSource[position]
    }

    override fun getItemId(position: Int): Long {
        // The position serves as the id, so ids do not stay with an item if the list changes.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Get view for row item
        val rowView = convertView ?: inflater.inflate(R.layout.list_item, parent, false)
        val indexView = rowView.findViewById<TextView>(R.id.indexView)
        val imageView = rowView.findViewById<ImageView>(R.id.imageView)
        val textView = rowView.findViewById<TextView>(R.id.textView)
        val frameCountView = rowView.findViewById<TextView>(R.id.frameCountView)
        val selectButton = rowView.findViewById<Button>(R.id.selectButton)
        val selectRadar = rowView.findViewById<Button>(R.id.selectRadar)

        // Get the file for this row
        val sfile = getItem(position) as VMSfile

        // Set objects in the row view
        indexView.text = sfile.fileNo.toString()
        // With no thumbnails the image is cleared, so a recycled row shows no earlier file's bitmap.
        if(sfile.thumbnails.isNotEmpty())
            imageView.setImageBitmap(sfile.thumbnails[0])
        else
            imageView.setImageDrawable(null)
        textView.text = sfile.filename
        frameCountView.text = sfile.framecount.toString()

        // Listen to button clicks
        selectButton.setOnClickListener(AdapterClickListener(this, position, sfile, 0))
        selectRadar.setOnClickListener(AdapterClickListener(this, position, sfile, 1))

        // Listen to image clicks for animation
        imageView.setOnClickListener(ArgsClickListener(0, sfile, imageView))


        return rowView
    }

    companion object {
        @JvmStatic
        fun onSelectButtonClick(adapter: CustomAdapter, position: Int, sfile: VMSfile, view: View) {
            adapter.listener.onSelect(sfile, false)
        }

        @JvmStatic
        fun onSelectRadarButtonClick(adapter: CustomAdapter, position: Int, sfile: VMSfile, view: View) {
            adapter.listener.onSelect(sfile, true)
        }

        @JvmStatic
        fun onThumbnailClick(sfile: VMSfile, imageView: ImageView, view: View) {
            // It wraps to 0 past the last thumbnail: with 3 thumbnails, frame 2 becomes 3 and
            // resets to 0. With no thumbnails it resets to 0 and leaves the image as it is.
            sfile.currentframe++
            if(sfile.currentframe >= sfile.thumbnails.count())
                sfile.currentframe = 0

            // change image view
            if(sfile.thumbnails.isNotEmpty())
                imageView.setImageBitmap(sfile.thumbnails[sfile.currentframe])
        }
    }
}
