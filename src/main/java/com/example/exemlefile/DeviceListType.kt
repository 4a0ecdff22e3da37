/*
 * Gives Gson the full List of DeviceInfo type, which erasure would otherwise hide.
 */
package com.example.exemlefile

import com.google.gson.reflect.TypeToken

class DeviceListType : TypeToken<List<MainActivity.DeviceInfo>>()
