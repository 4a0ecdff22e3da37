package com.example.exemlefile

/**
 * Callback for when a VMS file is chosen for upload; radar says whether it goes up as the radar's
 * message.
 */
interface OnItemSelectListener {

    fun onSelect(item: VMSfile, radar: Boolean)

}
