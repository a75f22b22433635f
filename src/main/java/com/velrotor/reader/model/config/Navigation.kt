/*
 * Wraps the navigation JSON array and looks up items either by index or by their "id" value.
 */
package com.velrotor.reader.model.config

import org.json.JSONArray
import org.json.JSONObject

class Navigation(val items: JSONArray) {

    fun getItemAt(i: Int): JSONObject? {
        return items.optJSONObject(i)
    }

    fun getItem(id: String): JSONObject {
        return (0 until items.length()).asSequence()
                .map { items.optJSONObject(it) }
                .filter { it != null && it.has("id") && it.opt("id") == id }
                .firstOrNull() ?: JSONObject()
    }

}
