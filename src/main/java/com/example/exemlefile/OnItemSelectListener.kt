package com.example.exemlefile

/**
 * Callback for when a VMS file is chosen; send says whether the choice should be transmitted.
 */
interface OnItemSelectListener {

    fun onSelect(item: VMSfile, send: Boolean)

}
