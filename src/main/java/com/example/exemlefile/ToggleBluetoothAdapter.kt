/*
 * Restarts the Bluetooth adapter, blocking the calling thread for half a second between the two
 * steps.
 */
package com.example.exemlefile

private fun MainActivity.toggleBluetoothAdapter() {
    bluetoothAdapter?.disable()
    Thread.sleep(500)
    bluetoothAdapter?.enable()
}
